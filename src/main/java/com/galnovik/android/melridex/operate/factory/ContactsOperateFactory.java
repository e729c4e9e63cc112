/*
 * Keeps one shared factory that lazily builds and caches the contacts, contacts-history and
 * contact-menu operates, handing each the context and callback stored by setParams. Call setParams
 * before the first getter: an operate keeps what it received at construction. setContext can later
 * retarget only the contacts operate. destory releases cached operates and the shared instance.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;
import android.os.Handler;

import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.contact.ContactMenuOperate;
import com.galnovik.android.melridex.operate.contact.ContactsHistoryOperate;
import com.galnovik.android.melridex.operate.contact.ContactsOperate;

public class ContactsOperateFactory {
	protected ItemOperateCallback callback;
	protected Context cxt;
	static ContactsOperateFactory dialogFactory;
	ContactsOperate contactsOperate;
	ContactMenuOperate contactsMenuOperate;
	ContactsHistoryOperate contactsHistoryOperate;
	/**
	 * Only stored and returned through its getter and setter; none of the operates built here
	 * receives it.
	 */
	protected Handler mHandler;


	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public static ContactsOperateFactory getInstance() {
		if (dialogFactory == null) {
			dialogFactory = new ContactsOperateFactory();
		}
		return dialogFactory;
	}

	public void setParams(Context context, ItemOperateCallback callback) {
		cxt = context;
		this.callback = callback;
	}

	public ContactsOperate getContactsOperate() {
		if (contactsOperate == null) {
			contactsOperate = new ContactsOperate(cxt, callback);
		}
		return contactsOperate;
	}

	/**
	 * Forwards to the contacts operate only if it already exists. The history and menu operates,
	 * and the factory's own cxt and callback, keep their earlier values.
	 */
	public void setContext(Context myContext, ItemOperateCallback callback) {
		if (contactsOperate != null) {
			contactsOperate.setContext(myContext, callback);
		}
	}

	public ContactsHistoryOperate getContactsHistoryOperate() {
		if (contactsHistoryOperate == null) {
			contactsHistoryOperate = new ContactsHistoryOperate(cxt, callback);
		}
		return contactsHistoryOperate;
	}

	public ContactMenuOperate getContactsMenuOperate(){
		if (contactsMenuOperate == null) {
			contactsMenuOperate = new ContactMenuOperate(cxt, callback);
		}
		return contactsMenuOperate;
	}

	public void destory() {
		contactsOperate = null;
		contactsHistoryOperate = null;
		dialogFactory = null;
	}

}
