/*
 * Runs a paged introduction screen: MyScrollLayout holds the pages and reports each page change
 * through OnViewChange. setCurPoint mirrors that page onto three indicator dots by highlighting
 * the current page's dot. mCurSel records the highlighted page so that repeated reports for it are
 * ignored. An image button opens the main activity and finishes this one.
 */
package com.dalralio.music1.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.widget.MyScrollLayout;

public class IntroduceActivity extends BaseActivity implements MyScrollLayout.OnViewChangeListener,View.OnClickListener{
    private MyScrollLayout mScrollLayout;
    private ImageView iv_to_mainac;
    private int mViewCount;
    /**
     * Starts at 0, so a first report of page 0 is treated as unchanged and leaves the dots as the
     * layout drew them.
     */
    private int mCurSel;
    private ImageView iv_point1,iv_point2,iv_point3;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.introduce); 
        init();
        System.out.println("onCreate");
    }

	private void init(){
    	
    	mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
    	
        mViewCount = mScrollLayout.getChildCount();
        mCurSel = 0;
        mScrollLayout.SetOnViewChangeListener(this);
        
        iv_point1=(ImageView) findViewById(R.id.iv_point1);
        iv_point2=(ImageView) findViewById(R.id.iv_point2);
        iv_point3=(ImageView) findViewById(R.id.iv_point3);
        iv_to_mainac=(ImageView) findViewById(R.id.iv_to_mainac);
        iv_to_mainac.setOnClickListener(v -> {
            ActivityJumpManager.toAppMainActivity(this);
            finish();
        });
    }
    private void setCurPoint(int index)
    {
        if (index < 0 || index > mViewCount - 1 || mCurSel == index)
        {
            return;
        }
      // Only indices 0 to 2 have dot images. For example, index 1 gives the second dot page_sign_1
      // and the first and third page_sign_2. A larger valid index still updates mCurSel but
      // changes no dot.
      switch (index) {
      case 0:
    	  iv_point1.setImageResource(R.drawable.page_sign_1);
    	  iv_point2.setImageResource(R.drawable.page_sign_2);
    	  iv_point3.setImageResource(R.drawable.page_sign_2);
		break;
      case 1:
    	  iv_point1.setImageResource(R.drawable.page_sign_2);
    	  iv_point2.setImageResource(R.drawable.page_sign_1);
    	  iv_point3.setImageResource(R.drawable.page_sign_2);
  		break;
      case 2:
    	  iv_point1.setImageResource(R.drawable.page_sign_2);
    	  iv_point2.setImageResource(R.drawable.page_sign_2);
    	  iv_point3.setImageResource(R.drawable.page_sign_1);
  		break;
      }
    
        mCurSel = index;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer page index, because unboxing a missing tag throws
        // NullPointerException.
        int pos = (Integer) (v.getTag());
        setCurPoint(pos);
        mScrollLayout.snapToScreen(pos);
        
    }

    @Override  
    public void OnViewChange(int view) {  
        setCurPoint(view);  
    }
}
