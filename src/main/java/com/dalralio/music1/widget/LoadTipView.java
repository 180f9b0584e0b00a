/*
 * Shows one status panel in place of a linked content view: a spinner while loading, a message
 * with an optional image for failure, no network or empty data, and an optional tap-to-retry row.
 * Each show method makes this view VISIBLE and decides which child parts appear, while hide
 * reverses it. Two flags, set beforehand, decide whether failure states keep the linked view
 * visible and whether the retry row appears. The callback given to setLoadViewCallback runs when
 * the retry row is tapped.
 */
package com.dalralio.music1.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.music1.R;
import com.dalralio.music1.callback.LoadViewCallback;

/**
 * 功能说明：快速加载框
 */

public class LoadTipView extends RelativeLayout{

    /**
     * Optional: every show and hide method checks it for null and leaves it alone until
     * setRelevanceView is called.
     */
    private View contentView;//与加载框有关联的View
    private TextView tv_tip;
    private TextView tv_load_again;
    private ProgressBar iv_loading;
    private ImageView iv_nodata;
    private Context mContext;
    private LinearLayout load_again_view;
    private boolean canLoadAgain = false;//是否可以重新加载数据
    private boolean emptyCanPullRefresh = true;//数据为空或者失败的时候是否可以下拉刷新
    
    private LoadViewCallback loadViewCallback;
    
    public LoadTipView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            // Inflates the layout with this view as parent and attaches it, so the findViewById
            // lookups below search the inflated children.
            LayoutInflater.from(context).inflate(R.layout.loading_layout, this, true);
            tv_tip = (TextView) findViewById(R.id.tv_tip);
            iv_loading = (ProgressBar) findViewById(R.id.iv_loading);
            iv_nodata =  (ImageView) findViewById(R.id.iv_nodata);
            load_again_view = (LinearLayout) findViewById(R.id.load_again_view);
            // The retry row starts GONE; only the fail and no-network methods turn it on, and only
            // when canLoadAgain is true.
            load_again_view.setVisibility(View.GONE);
            
            tv_load_again = (TextView) findViewById(R.id.tv_load_again);
            tv_load_again.setTextColor(getResources().getColor(R.color.app_maincolor));
            // setFlags replaces the paint's whole flag set with just the underline flag.
            tv_load_again.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * 点击重新加载数据的回调
     */
    public void setLoadViewCallback(final LoadViewCallback loadViewCallback) {

        this.loadViewCallback = loadViewCallback;
        load_again_view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View view) {
                        // Switches to the loading state before asking for data, so the retry row
                        // is GONE at once and cannot be tapped again while the reload runs.
                        showLoading();
                        loadViewCallback.loadAgain();
                }
        });
    }
    
    /**
     * 设置loadTipView跟与它绑定的View
     */
    public void setRelevanceView(View contentView) {
        this.contentView = contentView;
    }
    
    
    /**
     * 是否可以重新加载数据
     */
    public void setCanLoadAgain(boolean canLoadAgain) {
        this.canLoadAgain = canLoadAgain;
    }
    
    /**
     * 数据为空或者失败的时候是否可以下拉刷新
     */
    public void setEmptyCanPullRefresh(boolean emptyCanPullRefresh) {
        this.emptyCanPullRefresh = emptyCanPullRefresh;
    }
    
    
    
    
    /**
     * loadtipView的显示状态
     */
    public boolean isVisible() {
    	// True only for VISIBLE: INVISIBLE and GONE both count as hidden, and the parent's
    	// visibility is not checked.
    	return this.getVisibility() == View.VISIBLE;
    }
    
    
    /**
     * 隐藏LoadtipView
     */
    public void hide() {
        this.setVisibility(View.GONE);
        // The linked view is restored only if something hid it; one that is already VISIBLE is not
        // touched.
        if (null != contentView && contentView.getVisibility() != View.VISIBLE) {
			contentView.setVisibility(VISIBLE);
		}
    }

    /**
     * loading...显示加载中的提示
     */
    public void showLoading() {

    	setVisibility(VISIBLE);
    	if (null != contentView) {
			// INVISIBLE rather than GONE keeps the linked view's layout space, so surrounding
			// views do not shift while loading.
			contentView.setVisibility(INVISIBLE);
		}
        iv_nodata.setVisibility(GONE);
        load_again_view.setVisibility(GONE);
        iv_loading.setVisibility(VISIBLE);
        tv_tip.setText(mContext.getString(R.string.loading));
    }


    /**
     * loading...显示”....”
     * @param loadingTip：显示的内容
     */
    public void showLoading(String loadingTip) {

        this.setVisibility(VISIBLE);
        if (null != contentView) {
			contentView.setVisibility(INVISIBLE);
		}
        iv_nodata.setVisibility(GONE);
        load_again_view.setVisibility(GONE);
        iv_loading.setVisibility(VISIBLE);
        tv_tip.setText(loadingTip);
    }
    
    
    /**
     * load failed...显示“....”
     */
    public void showLoadFail() {
        
        this.setVisibility(VISIBLE);
        if (null != contentView) {
        	// With emptyCanPullRefresh true (the default) the linked view stays visible behind the
        	// message; otherwise it is hidden but still takes space.
        	if (emptyCanPullRefresh) {   
        		contentView.setVisibility(VISIBLE);
			}else {
				contentView.setVisibility(INVISIBLE);
			}
		}
        // Only turns the retry row on; with canLoadAgain false the row keeps its last state, which
        // the constructor, showLoading and showEmpty set to GONE.
        if (canLoadAgain) {
			load_again_view.setVisibility(VISIBLE);
		}
        iv_nodata.setVisibility(GONE);
        iv_loading.setVisibility(GONE);
        tv_tip.setText(mContext.getString(R.string.get_data_fail));
    }
    
    /**
     * load failed...显示“....”
     */
    public void showLoadFail(String loadFailTip) {
        
        this.setVisibility(VISIBLE);
        if (null != contentView) {
        	if (emptyCanPullRefresh) {
        		contentView.setVisibility(VISIBLE);
			}else {
				contentView.setVisibility(INVISIBLE);
			}
		}
        if (canLoadAgain) {
			load_again_view.setVisibility(VISIBLE);
		}
        iv_nodata.setVisibility(GONE);
        iv_loading.setVisibility(GONE);
        tv_tip.setText(loadFailTip);
    }
    
    /**
     * load failed...显示“....”
     */
    public void showLoadFail(String loadFailTip,int loadFailResouceID) {
       
        this.setVisibility(VISIBLE);
        if (null != contentView) {
        	if (emptyCanPullRefresh) {
        		contentView.setVisibility(VISIBLE);
			}else {
				contentView.setVisibility(INVISIBLE);
			}
		}
        if (canLoadAgain) {
			load_again_view.setVisibility(VISIBLE);
		}
        // A resource id of 0 means no image: showLoadFail(tip, 0) hides the image view, while a
        // drawable id is shown as that view's background.
        if (loadFailResouceID != 0) {
            iv_nodata.setVisibility(View.VISIBLE);
            iv_nodata.setBackgroundResource(loadFailResouceID);
        } else {
            iv_nodata.setVisibility(View.GONE);
        }
        iv_loading.setVisibility(GONE);
        tv_tip.setText(loadFailTip);
    }
    
    
    
    /**
     * 无网络...
     */
    public void showNetworkNo() {
        
        this.setVisibility(VISIBLE);
        if (null != contentView) {
            if (emptyCanPullRefresh) {
                contentView.setVisibility(VISIBLE);
            }else {
                contentView.setVisibility(INVISIBLE);
            }
        }
        if (canLoadAgain) {
            load_again_view.setVisibility(VISIBLE);
        }
        iv_nodata.setVisibility(GONE);
        iv_loading.setVisibility(GONE);
        tv_tip.setText(mContext.getString(R.string.not_network));
    }
    
    
    
    /**
     * 无网络...
     */
    public void showNetworkNo(int barResID) {
        
        this.setVisibility(VISIBLE);
        if (null != contentView) {
	    	if (emptyCanPullRefresh) {
	    		contentView.setVisibility(VISIBLE);
			}else {
				contentView.setVisibility(INVISIBLE);
			}
		}
        if (canLoadAgain) {
			load_again_view.setVisibility(VISIBLE);
		}
        // Same rule as showLoadFail: an id of 0 hides the image, any other id is set as its
        // background.
        if (barResID != 0) {
            iv_nodata.setVisibility(View.VISIBLE);
            iv_nodata.setBackgroundResource(barResID);
        } else {
            iv_nodata.setVisibility(View.GONE);
        }
        iv_loading.setVisibility(GONE);
        tv_tip.setText(mContext.getString(R.string.not_network));
    }
    
    
    /**
     * 无数据显示...
     */
    public void showEmpty(String emptyTip) {
        
        this.setVisibility(VISIBLE);
        if (null != contentView) {
    		if (emptyCanPullRefresh) {  
    			contentView.setVisibility(VISIBLE);
			}else {
				contentView.setVisibility(INVISIBLE);
			}
		}
        iv_nodata.setVisibility(GONE);
        // Empty states always hide the retry row, whatever canLoadAgain is.
        load_again_view.setVisibility(GONE);
        iv_loading.setVisibility(GONE);
        tv_tip.setText(emptyTip);
    }

    
    /**
     * 无数据显示...
     */
    public void showEmpty(String emptyTip,int barResID) {
        
        this.setVisibility(VISIBLE);
        if (null != contentView) {
        	if (emptyCanPullRefresh) {
        		contentView.setVisibility(VISIBLE);
			}else {
				contentView.setVisibility(INVISIBLE);
			}
		}
        if (barResID != 0) {
            iv_nodata.setVisibility(View.VISIBLE);
            iv_nodata.setBackgroundResource(barResID);
        } else {
            iv_nodata.setVisibility(View.GONE);
        }
        load_again_view.setVisibility(GONE);
        iv_loading.setVisibility(GONE);
        tv_tip.setText(emptyTip);
    }
    
    
    /**
     * unit is a TypedValue unit; the tip and the retry text get the same size, so
     * (TypedValue.COMPLEX_UNIT_SP, 14f) makes both 14sp.
     */
    public void setTipTextSize(int unit, float size) {
        tv_tip.setTextSize(unit, size);
        tv_load_again.setTextSize(unit, size);
    }
}
