/*
 * Covers the business-message screens as admin: saving messages, filtered paging, rebuilding the
 * translation cache, and generating a constants class. Saved codes come back upper-cased, so
 * order_not_paid is listed as ORDER_NOT_PAID, and the duplicate check ignores case.
 * MessageTranslator is asserted only after rebuildCache, and then fills {name} placeholders from a
 * map.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.maple.framework.core.app.message.MessageTranslator;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.test.Browser;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class BusinessMessageTest extends ScreenTestSupport {


    @Test
    public void addedMessagesAreTranslatedAfterRebuild() throws Exception {
        assertTrue(admin.get(admin.get("/sys/expection/businessMessageList.shtml").location).body.contains("/sys/business/message/fetchBusinessMessagePager"));
        assertTrue(admin.get("/sys/business/message/entry").body.contains("name=\"content\""));

        Browser.Response r = admin.post("/sys/business/message/saveBusinessMessage", "code", "order_not_paid", "content", "订单{orderNo}未支付");
        assertTrue(r.body, r.body.contains("__default_succ__"));
        admin.post("/sys/business/message/saveBusinessMessage", "code", "STOCK_EMPTY", "content", "库存不足");
        // The code filter ORDER_NOT matches ORDER_NOT_PAID only, so the total is 1 while
        // STOCK_EMPTY is left out.
        JsonNode page = new ObjectMapper().readTree(admin.post("/sys/business/message/fetchBusinessMessagePager", "pageNow", "1", "pageSize", "10", "code", "ORDER_NOT").body);
        assertEquals(1, page.get("total").asInt());
        assertEquals("ORDER_NOT_PAID", page.get("data").get(0).get("code").asText());

        admin.post("/sys/business/message/rebuildCache");
        // "{orderNo}" is filled with A001 from the map; a message without placeholders translates
        // with no map at all.
        assertEquals("订单A001未支付", MessageTranslator.translate("ORDER_NOT_PAID", MapEx.create("orderNo", "A001")));
        assertEquals("库存不足", MessageTranslator.translate("STOCK_EMPTY"));
    }

    @Test
    public void generatedConstantsListBusinessMessagesOnly() throws Exception {
        admin.post("/sys/business/message/saveBusinessMessage", "code", "COUPON_EXPIRED", "content", "优惠券已过期");
        // The preview reply is JSON whose responseString holds the generated Java source.
        String preview = new ObjectMapper().readTree(admin.post("/sys/business/message/generatePreview").body).get("responseString").asText();
        assertTrue(preview, preview.startsWith("package io.maple.sample.app.consts;"));
        assertTrue(preview, preview.contains("public static final String COUPON_EXPIRED = \"COUPON_EXPIRED\";"));
        // 系统消息不进入生成的类
        assertTrue(preview, !preview.contains("PERMISSION_DENIED"));

        // generateToProject writes MessageCodes.java under src/main of the working directory; the
        // finally block deletes it so the project tree is left as it was even when an assertion
        // fails.
        File file = new File("src/main/java/io/maple/sample/app/consts/MessageCodes.java").getAbsoluteFile();
        try {
            assertTrue(admin.post("/sys/business/message/generateToProject").body.contains("__default_succ__"));
            // The written file must equal the preview character for character.
            assertEquals(preview, FileUtils.readFileToString(file, StandardCharsets.UTF_8));
        } finally {
            file.delete();
        }
    }

    @Test
    public void duplicateOrBlankMessageIsRefused() throws Exception {
        admin.post("/sys/business/message/saveBusinessMessage", "code", "LIMIT_REACHED", "content", "已达上限");
        // A lower-case repeat of an existing code is refused as a duplicate.
        assertTrue(admin.post("/sys/business/message/saveBusinessMessage", "code", "limit_reached", "content", "重复").body.contains("重复的消息代码"));
        // An empty content is refused before any row is written.
        assertTrue(admin.post("/sys/business/message/saveBusinessMessage", "code", "EMPTY_CONTENT", "content", "").body.contains("消息内容不能为空"));
    }
}
