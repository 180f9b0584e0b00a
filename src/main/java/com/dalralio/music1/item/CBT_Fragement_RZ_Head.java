/*
 * A RelativeLayout header view that inflates cbt_fragment_rz_list_head into itself, lets xUtils
 * fill the @ViewInject fields from that layout, and shows content through setContent: the URL goes
 * to the xUtils image loader and the text goes into the description view. The constructor has to
 * finish injection before setContent is called, because the view fields stay null until then.
 */
package com.dalralio.music1.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.music1.R;
import com.dalralio.music1.utils.LocalDisplay;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CBT_Fragement_RZ_Head extends RelativeLayout {
	private String tag = CBT_Fragement_RZ_Head.class.getSimpleName();
	private Activity context = null;
	@ViewInject(R.id.relativeLayout_adv)
	private RelativeLayout relativeLayout_adv;
	@ViewInject(R.id.imageview_adv)
	private ImageView imageview_adv;
	@ViewInject(R.id.textview_des)
	private TextView textview_des;
	
	public CBT_Fragement_RZ_Head(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true makes this view the parent of the inflated children.
		View fragmentView = layoutInflater.inflate(R.layout.cbt_fragment_rz_list_head, this, true);
		x.view().inject(this, fragmentView);
	}
	public void setContent(String url,String des) {
		display(imageview_adv, url, true);
		textview_des.setText(des);
	}
	
	// Set images
	private void display(ImageView imageView, String uri, boolean fullRound) {
		// The same drawable appears while loading and on failure, and corners are rounded by 8 dp
		// converted to pixels.
		ImageOptions options = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setRadius(LocalDisplay.dp2px(8))
				.setLoadingDrawableId(R.drawable.home_adv4)
				.setFailureDrawableId(R.drawable.home_adv4)
				.build();
		x.image().bind(imageView, uri, options);
	}

	
}
