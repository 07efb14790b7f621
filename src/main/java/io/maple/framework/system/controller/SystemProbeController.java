/*
 * Answers readiness probes with the ApplicationConstants success string and performs no other
 * check, so any answer shows only that request handling is up.
 */
package io.maple.framework.system.controller;

import io.maple.framework.constants.ApplicationConstants;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/probe")
public class SystemProbeController {

	@GetMapping("/readiness")
	public String readiness() {
		return ApplicationConstants.STRING_SUCCESS;
	}
}
