/*
 * Describes an image location plus target size; the builder and both constructors let it be built
 * fluently or filled field by field.
 */
package io.maple.framework.system.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 图片地址参数，width/height为0时不缩放
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ImageOptions {

	private String imagePath;

	private int width;

	private int height;

}
