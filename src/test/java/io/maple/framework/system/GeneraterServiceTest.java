/*
 * Tests the code generator by calling its service bean directly. Before each test a demo order
 * table with five commented columns is created, unless it already exists. The tests check table
 * listing by comment and column listing. They also check that a generated entity, and a full
 * generated module with its views, compile with javac on the test classpath. compile runs the
 * system Java compiler into a temporary folder and fails with the compiler's output as the
 * message.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.core.utils.Page;
import io.maple.framework.listener.Application;
import io.maple.framework.listener.template.EntityGeneraterConstants;
import io.maple.framework.system.service.EntityParamsResolverService;
import io.maple.framework.system.service.GeneraterService;
import io.maple.framework.test.AppTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Test;

/**
 * The code generator has no HTTP entry; an application calls the GeneraterService bean, as here.
 * generateCode writes below the working folder (EntityGeneraterConstants paths), which in tests is
 * target/test-run.
 */
public class GeneraterServiceTest extends AppTestSupport {

    private static final String TABLE = "t_demo_order";

    private GeneraterService generater;

    @Before
    public void createTable() throws Exception {
        try (Connection c = db(); Statement st = c.createStatement()) {
            // The table comment is what the listing filter matches, and each column comment comes
            // back as a column's TXT.
            st.execute("CREATE TABLE IF NOT EXISTS " + TABLE + " (id varchar(32) NOT NULL PRIMARY KEY COMMENT '主键',"
                    + " order_no varchar(50) COMMENT '订单号', amount decimal(10,2) COMMENT '金额',"
                    + " qty int COMMENT '数量', create_time datetime COMMENT '下单时间') COMMENT = '演示订单'");
        }
        // The bean is fetched after the table exists, so every test sees it.
        generater = Application.fetchBean(GeneraterService.class);
    }

    @Test
    public void tableAndColumnsAreListed() {
        // Page 1 of size 10, filtered on part of the table comment; exactly one table carries it.
        Page page = generater.selectTablesPage(1, 10, MapEx.create("table_comment", "演示"));
        assertEquals(1, page.getTotal());
        assertEquals(TABLE, ((Map) page.getData().iterator().next()).get("table_name"));

        List<MapEx> columns = generater.selectTableColumnsByName(TABLE);
        assertEquals(5, columns.size());
        // Columns come back in table order, so index 1 is order_no, with its name in VAL and its
        // comment in TXT.
        assertEquals("order_no", columns.get(1).getString("VAL"));
        assertEquals("订单号", columns.get(1).getString("TXT"));
    }

    @Test
    public void generatedEntityCompiles() throws Exception {
        // generateEntity returns the source as text without writing it, so the test writes it
        // under a package folder itself.
        String source = generater.generateEntity(MapEx.create("tableName", TABLE).set("packageName", "io.maple.demo"));
        File dir = Files.createTempDirectory("entity").toFile();
        // The file is named DemoOrder.java, the class name the generator derives from
        // t_demo_order.
        File file = new File(dir, "io/maple/demo/DemoOrder.java");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
        // the test also calls the Lombok getter, so it compiles only when Lombok ran
        File use = new File(dir, "io/maple/demo/Use.java");
        // The getter must return Double, so the decimal column has to map to a Double field.
        Files.write(use.toPath(), "package io.maple.demo; class Use { Double a(DemoOrder o) { return o.getAmount(); } }".getBytes(StandardCharsets.UTF_8));
        compile(dir, file, use);
    }

    @Test
    public void generatedCodeIsWrittenAndCompiles() throws Exception {
        List<Map> fields = (List<Map>) generater.fetchTabelFieldPager(MapEx.create("tname", TABLE)).get("data");
        // Index 1 (order_no) is marked searchable and index 4 (create_time) is kept out of the
        // form; the dialog check below expects createTime as a hidden input.
        fields.get(1).put("searchIs", "1");
        fields.get(4).put("formView", "0");
        // tableData takes the edited field list as JSON, so the flags set above reach the
        // templates.
        generater.generateCode(MapEx.create("tableName", TABLE).set("packageName", "io.maple.demo").set("moduleName", "demoOrder")
                .set("buildData", "01,02,03,04").set("tableData", JSONUtils.toJSONString(fields)));

        // generateCode writes below the project root in fixed folders per layer: controller,
        // service, service/impl and model.
        String root = EntityGeneraterConstants.PROJECT_ROOT_PATH + "/io/maple/demo/demoOrder/";
        File dir = Files.createTempDirectory("code").toFile();
        // All four files go into one javac run so they can refer to each other.
        compile(dir, new File(root + "controller/DemoOrderController.java"), new File(root + "service/DemoOrderService.java"),
                new File(root + "service/impl/DemoOrderServiceImpl.java"), new File(root + "model/DemoOrderEntity.java"));

        String views = EntityGeneraterConstants.PROJECT_WEBAPP_PATH + "/demoOrder/";
        String dialog = new String(Files.readAllBytes(new File(views + "demoOrderDialog.ftl").toPath()), StandardCharsets.UTF_8);
        assertTrue(dialog, dialog.contains("name=\"orderNo\"") && dialog.contains("<input type=\"hidden\" name=\"createTime\">"));
        String page = new String(Files.readAllBytes(new File(views + "demoOrderPage.ftl").toPath()), StandardCharsets.UTF_8);
        // The page must carry the column comment as a table header and the module's fetch URL.
        assertTrue(page, page.contains("<th>下单时间</th>") && page.contains("/demoOrder/fetchDemoOrderPage"));
    }

    @Test
    public void keyColumnWithUnderscoreGetsItsCamelCaseName() throws Exception {
        try (Connection c = db(); Statement st = c.createStatement()) {
            // A table whose key column has an underscore, to check the camel-case key name.
            st.execute("CREATE TABLE IF NOT EXISTS t_demo_line (line_id varchar(32) NOT NULL PRIMARY KEY)");
        }
        MapEx params = Application.fetchBean(EntityParamsResolverService.class).getEntityTemplateParams(MapEx.create("tableName", "t_demo_line"));
        assertEquals("lineId", params.getString("humpColumnId"));
    }

    private static void compile(File outDir, File... sources) {
        // The test's own classpath lets generated code resolve framework and Lombok classes.
        List<String> args = new ArrayList<>(Arrays.asList("-d", outDir.getPath(), "-cp", System.getProperty("java.class.path")));
        for (File source : sources) {
            args.add(source.getPath());
        }
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // A return of 0 means every source compiled; the collected errors become the assertion
        // message.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, err, err, args.toArray(new String[0]));
        assertEquals(new String(err.toByteArray(), StandardCharsets.UTF_8), 0, rc);
    }
}
