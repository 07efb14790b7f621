/*
 * Unchecked Spring NestedRuntimeException that holds only a message and an optional cause, with no
 * state of its own.
 */
package io.maple.framework.core.exception;

import org.springframework.core.NestedRuntimeException;

/**
 * DAO组装器装配DAO结果集运行数据时发生的致命性异常
 * 
 */
public class FatalAssemblerException extends NestedRuntimeException {

	public FatalAssemblerException(String msg) {
		super(msg);
	}

	public FatalAssemblerException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
