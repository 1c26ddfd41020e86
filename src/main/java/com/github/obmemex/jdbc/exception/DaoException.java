/*
 * Raises data-access failures as SQLException, made from a message, from another SQLException, or
 * from any other exception kept as the cause.
 */
package com.github.obmemex.jdbc.exception;

import java.sql.SQLException;

/**
 * 自定义错误
 *
 */
public class DaoException  extends SQLException {

	private static final long serialVersionUID = 1L;

	public DaoException(String message) {
        super(message);
    }

	public DaoException(SQLException cause) {
		super(cause);
	}

	public DaoException(Exception cause) {
		super(cause);
	}
}
