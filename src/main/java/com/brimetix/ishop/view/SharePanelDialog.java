/*
 * Shows a share panel at the bottom of the screen with four targets: QQ friends, QQ space, WeChat
 * friends and WeChat moments. Callers set title, description, url and imgurl before a target is
 * tapped, and any field left unset goes through as null. Each tap passes those stored values and
 * the context to the matching ShareUtils singleton method, then closes the dialog.
 */
package com.brimetix.ishop.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimetix.ishop.R;
import com.brimetix.ishop.util.ShareUtils;

public class SharePanelDialog extends Dialog implements View.OnClickListener{
	
	private ImageView qq;
	private ImageView qq_qzon;
	private ImageView weixin;
	private ImageView weixin_circle;
	private Context context;
	
	private String title;
	private String description;
	private String url;
	private String imgurl;

	public SharePanelDialog(Context context) {
		super(context,R.style.Dialog);
		// the panel sits at the bottom of the screen; a style cannot place a window
		getWindow().setGravity(Gravity.BOTTOM);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null parent the root view's XML layout params are dropped, so addContentView
		// below gives the panel full width and content height.
		View view = inflater.inflate(R.layout.share_panel, null);
		qq = view.findViewById(R.id.qq);
		qq_qzon = view.findViewById(R.id.qq_qzon);
		weixin = view.findViewById(R.id.weixin);
		weixin_circle = view.findViewById(R.id.weixin_circle);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		qq.setOnClickListener(this);
		qq_qzon.setOnClickListener(this);
		weixin.setOnClickListener(this);
		weixin_circle.setOnClickListener(this);
	}

	/**
	 * Overloads Dialog.setTitle(CharSequence); a String argument selects this version, which only
	 * stores the share title and shows no window title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	@Override
	public void onClick(View v) {
		if (v == qq) {
			// QQ
			toQQ();
		}
		if (v == qq_qzon) {
			// QQ空间
			toQQZON();
		}
		if (v == weixin) {
			// 微信好友
			toWeiXin();
		}
		if (v == weixin_circle) {
			// 微信朋友圈
			toWeiXinCircle();
		}
		// Runs after whichever share call matched, so every tap closes the panel.
		dismiss();
	}

	/**
	 * 分享到QQ好友
	 */
	private void toQQ() {
		ShareUtils.getInstance().shareQQ(context, title, description, url, imgurl);
	}

	/**
	 * 分享到QQ空间
	 */
	private void toQQZON() {
		ShareUtils.getInstance().shareQZONE(context, title, description, url, imgurl);
	}

	/**
	 * 分享到微信好友
	 */
	private void toWeiXin() {
		ShareUtils.getInstance().shareWEIXIN(context, title, description, url, imgurl);
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void toWeiXinCircle() {
		ShareUtils.getInstance().shareWEIXIN_CIRCLE(context, title, description, url, imgurl);
	}
}
