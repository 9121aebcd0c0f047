/*
 * Provides a list footer that shows a "more" label while idle and a progress bar while loading.
 * Tapping the label reports a load request to its IPagerListener. Only switchDisplayStatus turns
 * the label back on once a page has arrived.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarilor.friend91.R;

/**
 * 网络请求时的分页加载控件
 * */
public class PagerView extends LinearLayout {

	Context context;
	TextView txtMore;
	ProgressBar pbLoading;

	IPagerListener callback;

	public PagerView(Context context, IPagerListener callback) {
		// Defaults to a tappable "more" label.
		this(context, callback, true);
	}

	public PagerView(Context context, IPagerListener callback,
			boolean initMoreTxt) {
		super(context);
		this.context = context;

		this.callback = callback;
		initCtrls(initMoreTxt);
	}

	private void initCtrls(boolean initMoreTxt) {
		LayoutInflater.from(context).inflate(R.layout.pager_view, this, true);

		txtMore = (TextView) findViewById(R.id.txtMore);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		// With false the label stays hidden but keeps its space, and no click listener is set.
		// Only a direct call to loadMoreFromExternal then starts a load.
		if (initMoreTxt) {
			txtMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMoreFromExternal();
				}
			});
		} else {
			txtMore.setVisibility(View.INVISIBLE);
		}

	}

	public void loadMoreFromExternal() {
		// With no callback nothing happens, and the progress bar is not shown either.
		if (callback != null) {
			switchDisplayStatus(true);
			callback.onLoadMore();
		}
	}

	/**
	 * 加载后的显示处理
	 * */
	public void switchDisplayStatus(boolean isLoading, boolean hasMoreData) {
		switchDisplayStatus(isLoading);
		// With no more data the whole footer is hidden but keeps its height; a later page that
		// is full again shows it.
		this.setVisibility(hasMoreData ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * <p>
	 * 切换控件显示状态：正在加载时显示进度条，否则显示“更多”
	 * </p>
	 * 
	 * @param isLoading
	 *            true表示正在加载，显示"进度条",false表示显示“更多”
	 */
	public void switchDisplayStatus(boolean isLoading) {
		if (isLoading) {
			txtMore.setVisibility(View.GONE);
			pbLoading.setVisibility(View.VISIBLE);
		} else {
			txtMore.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
		}
	}

	public interface IPagerListener {
		/**
		 * 单击或创建成功“更多”后，加载下一页动作调用
		 */
		void onLoadMore();
	}

}
