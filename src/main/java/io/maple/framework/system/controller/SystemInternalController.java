/*
 * Exposes two internal endpoints outside the Freemarker base. One returns an image URL computed
 * from the bound ImageOptions. The other opens a server-sent-events stream and registers it in the
 * application SSE cache under an id chosen by the page.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.ImageUtils;
import io.maple.framework.core.web.ex.SseEmitterEx;
import io.maple.framework.listener.Application;
import io.maple.framework.system.model.ImageOptions;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/internal")
public class SystemInternalController {

	@RequestMapping("smartImage")
	public Object smartImage(ImageOptions imageOptions) {
		// The computed URL is returned in a map under the key imageUrl.
		return MapEx.create("imageUrl", ImageUtils.getSafeImageUrl(imageOptions));
	}

	/**
	 * 打开sse长链接：页面以 new EventSource("/sys/internal/sse?sseId=xxx") 订阅，sseId由页面给出，
	 * 应用以同一sseId调用KitSseHelper.send推送；链接完成、超时或出错时移出缓存
	 */
	@GetMapping("sse")
	public SseEmitterEx sse(String sseId) {
		// The emitter's timeout is the SSE session timeout from the application config.
		SseEmitterEx sseEmitterEx = new SseEmitterEx(Application.getInstance().getAppConfig().getSseSessionTimeout());
		KitAppCacheManager.getSseCache().put(sseId, sseEmitterEx);
		// 同一sseId重连后，旧链接结束时不移除新链接
		Runnable remove = () -> KitAppCacheManager.getSseCache().getData().remove(sseId, sseEmitterEx);
		// The same remover runs on completion, timeout and error, and the error handler ignores
		// the exception. Removal uses the two-argument Map.remove, so it deletes the entry only
		// while it still maps to this emitter.
		sseEmitterEx.onCompletion(remove);
		sseEmitterEx.onTimeout(remove);
		sseEmitterEx.onError(e -> remove.run());
		return sseEmitterEx;
	}

}
