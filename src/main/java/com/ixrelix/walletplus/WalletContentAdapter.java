/*
 * Binds each WalletContent item to a tile in a GridView, reusing recycled tile views through a
 * holder kept in the view's tag. For every position it makes the tile square to one column's width
 * and shows or hides the count and add icon by the item's flag. It allows editing only past the
 * built-in categories and picks a background image by position. It also wires the add and edit
 * icons to start activities that receive the position and flag as extras.
 */
package com.ixrelix.walletplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class WalletContentAdapter extends ArrayAdapter<WalletContent> {

	/**
	 * Kept so getView can inflate layouts, read resources and start activities from the icon click
	 * handlers.
	 */
	Context context;
	String language = "english";

	public WalletContentAdapter(Context context, int resourceId,
			List<WalletContent> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/* private view holder class */
	private class ViewHolder {
		TextView title;
		TextView count;
		FrameLayout layout;
		ImageView addItem;
		ImageView editItem;
		ImageView image;
	}

	/**
	 * The parent must be a GridView, because its width and column count set the tile height; any
	 * other parent throws ClassCastException at the cast.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final WalletContent rowItem = getItem(position);

		GridView walletsGrid = (GridView) parent;
		// One column's width becomes the tile height, so tiles come out square: a 720 px grid with
		// 3 columns gives tiles 240 px tall.
		int gridWidth = walletsGrid.getWidth() / walletsGrid.getNumColumns();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, gridWidth);
		// Zero-size params let a hidden edit icon take no room in its row, which INVISIBLE alone
		// would not do.
		LinearLayout.LayoutParams addItemInvisibleParams = new LinearLayout.LayoutParams(
				0, 0);
		LinearLayout.LayoutParams addItemVisibleParams = new LinearLayout.LayoutParams(
				WalletPlusTools.dpTopx(context, 28),
				WalletPlusTools.dpTopx(context, 28));
		addItemVisibleParams.gravity = Gravity.CENTER_VERTICAL;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// findViewById runs only when a new tile is inflated; recycled tiles get their cached
		// views back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wallet_content_list_item,
					null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.layout = (FrameLayout) convertView
					.findViewById(R.id.category_layout);
			holder.addItem = (ImageView) convertView
					.findViewById(R.id.add_item);
			holder.editItem = (ImageView) convertView
					.findViewById(R.id.edit_item);
			holder.image = (ImageView) convertView
					.findViewById(R.id.wallet_background);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.title.setText(rowItem.getTitle());

		if (rowItem.getFlag() == 0) {
			holder.count.setVisibility(View.INVISIBLE);
			holder.addItem.setVisibility(View.INVISIBLE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			holder.addItem.setVisibility(View.VISIBLE);
		}

		// built-in categories cannot be edited
		if (position < context.getResources().getStringArray(
				R.array.wallet_categories).length) {
			holder.editItem.setVisibility(View.INVISIBLE);
			holder.editItem.setLayoutParams(addItemInvisibleParams);
		} else {
			holder.editItem.setVisibility(View.VISIBLE);
			holder.editItem.setLayoutParams(addItemVisibleParams);
		}

		holder.count.setText(Integer.toString(rowItem.getCount()));

		holder.layout.setLayoutParams(layoutParams);

		// Listeners are set on every call because a recycled tile would otherwise keep a handler
		// that captured an earlier position and item.
		holder.addItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(context, AddCategoryActivity.class);
				newIntent.putExtra("position", position);
				newIntent.putExtra("color", rowItem.getFlag());
				context.startActivity(newIntent);
			}
		});

		holder.editItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(context,
						EditNewCategoryActivity.class);
				newIntent.putExtra("categoryPosition", position);
				newIntent.putExtra("color", rowItem.getFlag());
				context.startActivity(newIntent);
			}
		});

		// Positions past the end of walletImages reuse its last image: with 4 images, position 6
		// takes index 3.
		if (position > WalletPlusTools.walletImages.length - 1)
			holder.image
					.setImageResource(WalletPlusTools.walletImages[WalletPlusTools.walletImages.length - 1]);
		else
			holder.image.setImageResource(WalletPlusTools.walletImages[position]);

		return convertView;
	}

}
