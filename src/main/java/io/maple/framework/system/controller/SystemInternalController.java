package io.maple.framework.system.controller;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.ImageUtils;
import io.maple.framework.system.model.ImageOptions;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/internal")
public class SystemInternalController {

	@RequestMapping("smartImage")
	public Object smartImage(ImageOptions imageOptions) {
		return MapEx.create("imageUrl", ImageUtils.getSafeImageUrl(imageOptions));
	}

}
