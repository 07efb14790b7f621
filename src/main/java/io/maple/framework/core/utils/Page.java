/*
 * Carries paging input (current page, page size) and a paged result (total, data, page count,
 * status code, message) in one serializable object. It is filled from request parameters or a JSON
 * body, or built as an error result through the static error factories.
 */
package io.maple.framework.core.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;

public class Page<T> implements Serializable {
	private static final long serialVersionUID = 7652602717172207472L;
	/**
	 * Stays 0 for normal results; error(String) sets -1 and error(int, String) sets the caller's
	 * code.
	 */
	private long code = 0;//返回状态码
	private long pageCurrent = 1L;//当前页号
	private long total = 0;//总的记录数
	private long pageSize = 10 ;//每页显示的记录数
	private Collection data;
	private int pageCount ;//总页数
	private String msg ;//响应信息
	public Page(){

	}

	public static Page error(String errorMsg){
		Page page = new Page();
        page.setCode(-1);
		page.setMsg(errorMsg);
		return page;
	}
	public static Page error(int errorCode,String errorMsg){
		Page page = new Page();
        page.setCode(errorCode);
		page.setMsg(errorMsg);
		return page;
	}

	/**
	 * Only parameters that are supplied replace the defaults of page 1 and size 10; a non-numeric
	 * value makes Long.parseLong throw NumberFormatException.
	 */
	public Page(HttpServletRequest request){
		String pageCurrent = request.getParameter("pageCurrent");
		if(!StringUtils.isEmpty(pageCurrent)){
			this.pageCurrent =Long.parseLong(pageCurrent);
		}
		String pageSize = request.getParameter("pageSize");
		if(!StringUtils.isEmpty(pageSize)){
			this.pageSize = Long.parseLong(pageSize);
		}
	}

	/**
	 * Expects a JSON object with pageCurrent as a number and pageSize as a string, so
	 * {"pageCurrent":2,"pageSize":"20"} gives page 2 of size 20; any other JSON type for either
	 * field fails the cast with ClassCastException.
	 */
	public Page(@RequestBody String json){
        Map  jsonMap= JSONUtils.toJavaMap(json);
        Integer pageCurrent = (Integer) jsonMap.get("pageCurrent");
		if(pageCurrent!=null){
			this.pageCurrent =pageCurrent;
		}
		String pageSize = (String) jsonMap.get("pageSize");
		if(!StringUtils.isEmpty(pageSize)){
			this.pageSize = Long.parseLong(pageSize);
		}
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

	public void setData(Collection data) {
		this.data = data;
	}

	public long getTotal() {
		return total;
	}
	public long getPageSize() {
		return pageSize;
	}

	public void setPageCurrent(long pageCurrent) {
		this.pageCurrent=pageCurrent;
	}

	public long getPageCurrent() {
		return pageCurrent;
	}

	public Collection getData() {
		return data;
	}
	/**
	 * Zero-based offset of the first row: page 3 with size 10 gives (3-1)*10 = 20, and the long
	 * product is narrowed to int.
	 */
	public int getFirstResultNum(){
        return (int) ((pageCurrent-1)*pageSize);
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	/**
	 * Not derived from total here; it stays 0 unless a caller sets it.
	 */
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount){
        this.pageCount = pageCount;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
