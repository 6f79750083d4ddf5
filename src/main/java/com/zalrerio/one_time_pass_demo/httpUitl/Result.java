package com.zalrerio.one_time_pass_demo.httpUitl;

/**
 * Outcome of a request made through HttpUtils: success flag, message, the parsed object, and
 * the raw attribute and total some calls copy from the reply.
 */
public class Result<T> {
	private boolean success = false;
	private String msg;
	private T returnObj;
	private Object attr;
	private int total;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getReturnObj() {
		return returnObj;
	}

	public void setReturnObj(T returnObj) {
		this.returnObj = returnObj;
	}

	public void setAttr(Object attr) {
		this.attr = attr;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
