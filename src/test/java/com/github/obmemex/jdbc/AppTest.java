/*
 * Checks that App.main writes its greeting to standard output by capturing System.out in a buffer.
 */
package com.github.obmemex.jdbc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppTest {

    @Test
    public void mainPrintsGreeting() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            App.main(new String[0]);
        } finally {
            // Restored in finally, so a throwing main does not leave later tests writing into the
            // buffer.
            System.setOut(out);
        }
        assertEquals("Hello World!", buffer.toString().trim());
    }
}
