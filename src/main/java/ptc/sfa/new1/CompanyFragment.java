/*
 * Shows the company logo, either sliding it in from the bottom or showing it at once, and for the
 * main variant opens the host's drawer once the animation ends. The type and animate flags come
 * from the arguments built by newInstance. Saved state overrides animate, and onSaveInstanceState
 * always writes false, so a recreated fragment shows the logo without replaying the slide. The
 * host activity must be a UserPagenew, because the animation callbacks cast to it to close and
 * reopen the drawer and to flush preferences.
 */
package ptc.sfa.new1;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;

public class CompanyFragment extends androidx.fragment.app.Fragment {

	public final static int TYPE_MAIN=0;
	public final static int TYPE_SECONDARY=1;

	ImageView logoView;
	Animation slideAnimation;
	boolean animate =false;
	View rootView;
	public static  Bitmap logoBitmap;
	int type=TYPE_MAIN;

	public static CompanyFragment newInstance(int type,boolean animate) {
		CompanyFragment fragment = new CompanyFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		bundle.putBoolean("animate", animate);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Returns zero until the view has been laid out; rootView is null before onCreateView runs.
	 */
	public int getViewHeight(){
		return rootView.getHeight();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animate =getArguments().getBoolean("animate",false);
		if(savedInstanceState!=null)
			animate =savedInstanceState.getBoolean("animate",animate);
		type=getArguments().getInt("type");
		if(type==TYPE_MAIN && animate){
			slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_faster);
		}else{
			// The secondary type, or no animation, gets the hold animation, so the listener below
			// always has an Animation to attach to.
			slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hold);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.company_view, container, false);
		logoView=(ImageView)rootView. findViewById(R.id.iv_company_logo);
		if(!AppHelper.isLargeScreen(getActivity()))
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(type==TYPE_SECONDARY) {
			FrameLayout frameLayout=(FrameLayout)logoView.getParent();
			frameLayout.setBackgroundColor(getResources().getColor(R.color.tcw));
		}
		logoView.setImageBitmap(AppHelper.getCompany().getLogo());
		// When animate is set, visibility is left to onAnimationStart, which only sets it for
		// TYPE_MAIN.
		if(animate){
			logoView.startAnimation(slideAnimation);
		}else{
			logoView.setVisibility(View.VISIBLE);
		}


		slideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				if(type==TYPE_MAIN){
					logoView.setVisibility(View.VISIBLE);
					((UserPagenew)getActivity()).closeDrawer();
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				try{
					if(type==TYPE_MAIN) {
						try{
							// The drawer opens 200 ms after the slide ends; the getActivity check
							// skips it if the fragment has been detached in the meantime.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if(getActivity()!=null){
										((UserPagenew) getActivity()).openDrawer();
										AppHelper.setDrShowing(true);
									}

								}
							}, 200);
						}catch (Exception ex){
							ex.printStackTrace();
						}

						// the main help is shown only once
						if(!AppHelper.getUserBoolean("main_help",false) && getActivity()!=null){
							 ((UserPagenew)getActivity()).flushPrefs();
							 AppHelper.putUserBoolean("main_help",true);
						}
				   }
				}catch (Exception ex){
					ex.printStackTrace();
				}

			}
		});

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("animate",false);
		super.onSaveInstanceState(outState);
	}
}
