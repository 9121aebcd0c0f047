/*
 * Adapts a list of face image file names to grid cells. getView reuses a recycled cell when one is
 * given, writes the cell's asset path into its text view, and decodes the picture from the app's
 * assets into its image view each time the cell is bound.
 */
package com.brarilor.friend91.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.friend91.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One page of the face grid in ChatInputView. Each cell (chat_emotion_grid_item, a LinearLayout)
 * shows the face picture in face_img and keeps its asset path "face/png/<name>" in the hidden
 * face_text, which ChatInputView reads back from child 1 on a tap.
 */
public class ChatEmotionGridAdapter extends BaseAdapter {
	/**
	 * Bare file names; getView puts "face/png/" in front of each to form the asset path.
	 */
	private List<String> list;
	private Context context;

	public ChatEmotionGridAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are stable only while the list is not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps the picture and text of its previous face until both are
		// overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chat_emotion_grid_item, parent, false);
		}
		ImageView faceImg = (ImageView) convertView.findViewById(R.id.face_img);
		TextView faceText = (TextView) convertView.findViewById(R.id.face_text);
		String path = "face/png/" + list.get(position);
		faceText.setText(path);
		// A face that cannot be read leaves the cell empty.
		faceImg.setImageBitmap(null);
		try {
			// No cache is kept, so every bind decodes the asset again and scrolling back re-reads
			// the file.
			InputStream in = context.getAssets().open(path);
			faceImg.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
