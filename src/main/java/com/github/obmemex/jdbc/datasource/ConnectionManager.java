/*
 * Declares nothing but a static logger under the "dataSource" name.
 */
package com.github.obmemex.jdbc.datasource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManager {



    private static final Logger logger = LoggerFactory.getLogger("dataSource");

}
