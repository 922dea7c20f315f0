/*
 * An order detail record with typed fields: amounts as long, counts, flags and durations as int,
 * timestamps as Date, and the remaining data as String. No field has an initialiser, so Strings
 * and Dates start null and numbers start at 0. Accessors store and return values without checks.
 */
package com.fenlavan.app.identify.entify;

import java.util.Date;

public class OrderDetail {
	private String order_id;
	/**
	 * Stored as a bare int with no range check; no meaning is attached to its values here.
	 */
	private int unit;
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	private String notes;
	private String cust_name;
	private String contacts;
	private String cust_phone;
	/**
	 * discard is an int, and its note is kept separately as text in discard_note.
	 */
	private  int discard;
	private  String discard_note;

	public String getDiscard_note() {
		return discard_note;
	}

	public void setDiscard_note(String discard_note) {
		this.discard_note = discard_note;
	}

	/**
	 * advance, quality and total_amount are independent longs. Nothing here checks that
	 * total_amount equals advance plus quality, so a caller that relies on any such relation must
	 * enforce it.
	 */
	private long advance;
	private  long quality;
	private long total_amount;
	private int quality_time;
	/**
	 * Defaults to 0 and is stored as an int rather than a boolean, so any non-zero value is kept
	 * exactly as given.
	 */
	private int is_rush;
	/**
	 * Like delivery_date, this starts null, and its getter returns the same mutable Date object,
	 * so editing the returned Date changes this record.
	 */
	private Date create_time;
	private int quantity;
	private String type_name;
	private String product_type;
	private String content;
	private String details;
	/**
	 * All order images are held in one String, and no splitting or parsing of that text happens in
	 * this class.
	 */
	private String order_images;
	private Date delivery_date;

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getIs_rush() {
		return is_rush;
	}

	public void setIs_rush(int is_rush) {
		this.is_rush = is_rush;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getOrder_images() {
		return order_images;
	}

	public void setOrder_images(String order_images) {
		this.order_images = order_images;
	}

	public Date getDelivery_date() {
		return delivery_date;
	}

	public void setDelivery_date(Date delivery_date) {
		this.delivery_date = delivery_date;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getCust_phone() {
		return cust_phone;
	}

	public void setCust_phone(String cust_phone) {
		this.cust_phone = cust_phone;
	}

	public int getDiscard() {
		return discard;
	}

	public void setDiscard(int discard) {
		this.discard = discard;
	}

	public long getAdvance() {
		return advance;
	}

	public void setAdvance(long advance) {
		this.advance = advance;
	}

	public long getQuality() {
		return quality;
	}

	public void setQuality(long quality) {
		this.quality = quality;
	}

	public long getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(long total_amount) {
		this.total_amount = total_amount;
	}

	public int getQuality_time() {
		return quality_time;
	}

	public void setQuality_time(int quality_time) {
		this.quality_time = quality_time;
	}
}
