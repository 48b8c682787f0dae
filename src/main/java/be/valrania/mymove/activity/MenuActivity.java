/*
 * Hosts a side menu next to the content area, with subclasses placing their layouts inside the
 * content area. The menu slides open and closed by animating the scroll of the decor view.
 * mRightMenuOpen is the state shared between animateRightMenu, which flips it, and the animator
 * listener, which reads it to hide the menu once a closing slide ends.
 */
package be.valrania.mymove.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.valrania.mymove.cache.AppCache;
import be.valrania.mymove.fragments.MenuFragment;
import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.sdk.service.ServiceKeyzee;
import be.valrania.mymove.utils.AndroidUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import fr.europcar.tomycar.R;

public class MenuActivity extends FragmentActivity {

	
	protected boolean mRightMenuOpen = false;

	private int mMenuMargin;

	protected View mMenu;
	/**
	 * Creates the parent layout holding the menu and the content area.
	 * Subclasses then call {@code setContentView()} to place their own layout
	 * inside the content area.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The saved user's locale is applied before the parent layout is inflated, so the layout's
		// resources load in that language.
		AppUser lastUser = AppCache.getInstance(getApplicationContext()).getLastUser();
		if(lastUser!=null){
			AndroidUtils.changeLanguage(this, lastUser.getLocale());
		}

		// Calls the parent implementation because the overridden setContentView below only
		// inflates into the content area, which does not exist until this layout is set.
		super.setContentView(R.layout.main_parent_layout);

		mMenu = findViewById(R.id.menu);
		// The menu stays invisible until the first call to animateRightMenu makes it visible.
		mMenu.setVisibility(View.INVISIBLE);

		mMenuMargin = getResources().getDimensionPixelSize(
				R.dimen.menu_margin);
	}

	/**
	 * Inflates the given layout inside the content area of the parent layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		ViewGroup content = (ViewGroup) findViewById(R.id.content);
		// Before the parent layout is set there is no content area, so nothing is inflated.
		if (content != null) {
			content.removeAllViewsInLayout();

			LayoutInflater inflater = LayoutInflater.from(this);
			inflater.inflate(layoutResID, content);
		}
	}
	
	protected void animateRightMenu() {
		mMenu.setVisibility(View.VISIBLE);

		if (!mRightMenuOpen) {
			// Refresh the menu content before opening it
			updateFaqs();
		}

		View decor = findViewById(R.id.decor);
		if (decor == null) return;

		// Target scroll: 0 when closing, otherwise minus the menu width less the margin; with a
		// 300 px menu and a 60 px margin the decor scrolls to -240.
		AnimatorProxy wrap = AnimatorProxy.wrap(decor);
		ObjectAnimator animator = ObjectAnimator.ofInt(wrap, "scrollX",
				mRightMenuOpen ? 0 : -(mMenu.getWidth() - mMenuMargin));
		animator.setDuration(200);
		animator.addListener(mAnimatorListener);
		animator.start();

		// Flipped right after start, so the end listener sees the new state and hides the menu
		// only after a closing slide.
		mRightMenuOpen = !mRightMenuOpen ? true : false;
	}
	
	private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
		
		public void onAnimationStart(Animator animation) {
			
		}
		public void onAnimationRepeat(Animator animation) {
			
		}
		public void onAnimationEnd(Animator animation) {
			if(!mRightMenuOpen){
				mMenu.setVisibility(View.INVISIBLE);
			}
		}
		public void onAnimationCancel(Animator animation) {
			
		}
	};
	
	
	

	/**
	 * Updates the menu fragment content with the current Keyzee service.
	 */
	public void updateFaqs() {
		MenuFragment viewer = (MenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.menu);
		if (viewer != null) {
			viewer.updateContent(getService());
		}
	}

	/**
	 * Subclasses override this; here it returns null, which updateFaqs hands to the menu fragment.
	 */
	public ServiceKeyzee getService() {
		return null;
	}
}
