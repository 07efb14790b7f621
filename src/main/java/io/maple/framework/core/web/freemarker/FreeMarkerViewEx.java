/*
 * Spring's FreeMarker view, subclassed with no added behaviour.
 */
package io.maple.framework.core.web.freemarker;

import org.springframework.web.servlet.view.freemarker.FreeMarkerView;

public class FreeMarkerViewEx extends FreeMarkerView {

}
