package io.maple.framework.core.init;

import io.maple.framework.listener.Application;

/**
 * Single-method contract that receives the Application instance when invoked.
 */
public interface Initializer {

	void initialize(Application application);

}
