/*
 * Holds a node overview: an image URL, course and percent text, and a list of OrderNodeInfo
 * entries. Every field starts null until it is set.
 */
package com.fenlavan.app.identify.entify;

import java.util.List;

public class OrderNode {

	private String image_url;

	private String course;

	/**
	 * percent is kept as a String, so a caller that needs a number must parse it and must handle
	 * null.
	 */
	private String percent;

	/**
	 * Starts null. The getter returns this same list object, so changes made through it affect
	 * this node.
	 */
	private List<OrderNodeInfo> node_list;

	public List<OrderNodeInfo> getNode_list() {
		return node_list;
	}

	public void setNode_list(List<OrderNodeInfo> node_list) {
		this.node_list = node_list;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
