/*
 * Fluent builder that loads an image into an ImageView, or a custom target, with Glide, falling
 * back across several candidate URLs. Option setters only record fields. load turns its arguments
 * into a queue of URLs, and loadNext starts a Glide request for the head of that queue. On
 * failure, the request listener calls loadNext for the next candidate. On success, it empties the
 * queue and, for multi-URL loads, stores the winning URL in DataStore under a digest of all the
 * URLs, so later loads try that URL alone.
 */
package com.ixnevik.tool.glide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.digest.Digest;
import com.ixnevik.tool.store.DataStore;

import java.util.LinkedList;

public class ImageViewDisplay {

	private Activity activity;
	private ImageView imageView;
	private boolean circle = false;

	private int placeholderRes = -1;
	private int errorRes = -1;
	private int fallbackRes = -1;

	private boolean centerCrop = false;

	private int width;
	private int height;

	private boolean noAnimation = false;

	private boolean adjustHeight=false;

	private boolean useCache = true;

	/**
	 * Digest of the previous load's arguments, used to skip a repeat of the same load on this
	 * instance.
	 */
	private String lastKey=null;

	private OnHeightChangeListener heightListener;

	/**
	 * pendingUrls holds the candidates not yet tried. cacheKey is the DataStore key for a
	 * multi-URL load. currentUrl is the request in flight, saved on success.
	 */
	private LinkedList<String> pendingUrls = new LinkedList<String>();
	private String cacheKey = null;
	private String currentUrl = null;

	/**
	 * When set, loads go into this target with no listener attached, so a failure does not move on
	 * to the next URL and no URL is stored.
	 */
	private SimpleTarget<Drawable> transition = null;

	private int borderWidth = 0;
	private int borderColor;

	public ImageViewDisplay(Activity activity) {
		this.activity = activity;
	}

	public ImageViewDisplay(Activity activity ,ImageView imageView) {
		this.imageView = imageView;
		this.activity = activity;
	}

	public ImageViewDisplay circle() {
		circle=true;
		return this;
	}

	public ImageViewDisplay asCircle() {
		return circle();
	}

	/**
	 * A ring of the given width and colour around the image, which is made round for it.
	 */
	public ImageViewDisplay border(int borderWidth, int borderColor) {
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		return circle();
	}

	/**
	 * Each GlideUtil.display call already starts a fresh request, so there is nothing to reset.
	 */
	public ImageViewDisplay newRequest() {
		return this;
	}

	public ImageViewDisplay prepare() {
		return this;
	}

	public ImageViewDisplay placeholder(int placeholderRes) {
		this.placeholderRes = placeholderRes;
		return this;
	}

	public ImageViewDisplay error(int errorRes) {
		this.errorRes = errorRes;
		return this;
	}

	public ImageViewDisplay noCache(){
		useCache = false;
		return this;
	}

	public ImageViewDisplay fallback(int fallbackRes){
		this.fallbackRes = fallbackRes;
		return this;
	}

	public void load(String... str) {
		long t1=System.currentTimeMillis();
		String md5;
		// Several URLs are keyed by the digest of their concatenation, so load(a, b) uses the
		// digest of ab and a different order gives a different key.
		if(str.length>1){
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<str.length;i++){
				sb.append(str[i]);
			}
			md5= Digest.of(sb.toString()).asString();
			cacheKey = md5;
			md5=cacheKey;
		}else{
			md5= Digest.of(str[0]).asString();
			// a single URL is stored under no key, whatever an earlier load on this instance used
			cacheKey = null;
		}


		// A repeat of the last arguments returns at once, even when that earlier load failed,
		// because lastKey is set before the request finishes.
		if(md5.equals(lastKey)){
			return;
		}
		lastKey=md5;
		// A new load drops the candidates an earlier one left.
		pendingUrls.clear();
		// 多个地址时，优先使用上次加载成功的地址
		String storedUrl;
		if(cacheKey!=null){
			storedUrl= DataStore.getInstance().getString(cacheKey,(String)null);
		}else{
			storedUrl=null;
		}
		// With a stored winner, only that URL is queued. For example, after b succeeded for
		// load(a, b), later loads with the same arguments request b alone and never retry a.
		if(storedUrl==null){
			for(int i=0;i<str.length;i++){
				pendingUrls.addLast(str[i]);
			}
		}else{
			pendingUrls.addLast(storedUrl);
		}
		loadNext();
	}

	/**
	 * Returns true only when a request was started. That value is the failure listener's answer to
	 * Glide: true means the next candidate takes over, false lets Glide show the error drawable.
	 */
	private boolean loadNext(){
		if(pendingUrls.size()==0){
			return false;
		}
		currentUrl=pendingUrls.getFirst();
		pendingUrls.removeFirst();
		RequestManager with=null;
		// Glide.with throws IllegalArgumentException for an activity that is already destroyed;
		// the load is then dropped.
		try{
			with=Glide.with(activity);
		}catch (IllegalArgumentException e){
			return false;
		}
		if(with==null){
			return false;
		}
		RequestBuilder<Drawable> dr= with.load(currentUrl);
		applyRequest(dr);
		return true;
	}


	/**
	 * Converts each Uri to its string form and runs the same fallback logic as the String load.
	 */
	public ImageViewDisplay load(Uri... u){
		String[] uris=new String[u.length];
		for(int i=0;i<uris.length;i++){
			uris[i]=u[i].toString();
		}
		load(uris);
		return this;
	}

	private void applyRequest(RequestBuilder<Drawable> dr) {
		RequestOptions options=new RequestOptions();
		// noCache turns off both disk and memory caching for this request.
		options.diskCacheStrategy(useCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE).skipMemoryCache(!useCache);
		if(circle){
			options.transform(new CircleTransform(borderWidth,borderColor));

		}else{
			options.transform(new RoundTransform(width,height));
		}

		// -1 means unset for the placeholder, error and fallback resources alike.
		if(placeholderRes != -1){
			options.placeholder(placeholderRes);
		}

		if(errorRes != -1){
			options.error(errorRes);
		}

		if(fallbackRes!=-1){
			options.fallback(fallbackRes);
		}

		if(centerCrop){
			options.centerCrop();
		}

		if(noAnimation){
			options.dontAnimate();
		}

		if(transition!=null){
			dr.apply(options).into(transition);
		}else{
			dr.listener(new RequestListener() {
				@Override
				public boolean onResourceReady(Object resource,
											   Object model,
											   Target target,
											   DataSource dataSource,
											   boolean isFirstResource) {
					return handleReady((Drawable) resource, model, target, dataSource, isFirstResource);
				}

				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean
						isFirstResource) {
					return loadNext();
				}

				public boolean handleReady(Drawable resource,
										   Object model,
										   Target<Drawable> target,
										   DataSource dataSource, boolean isFirstResource) {
					// Success ends the fallback, so leftover candidates are dropped before the URL
					// is remembered.
					pendingUrls.clear();
					if(cacheKey!=null){
						DataStore.getInstance().edit().putString(cacheKey,currentUrl).commit();
					}
					if (adjustHeight) {
						ViewGroup.LayoutParams params = imageView.getLayoutParams();

						int imageWidth = imageView.getWidth()
								- imageView.getPaddingLeft()
								- imageView.getPaddingRight();

						params.height = Math.round((float) imageWidth
								/ resource.getIntrinsicWidth()
								* resource.getIntrinsicHeight())
								+ imageView.getPaddingTop()
								+ imageView.getPaddingBottom();

						if(heightListener!=null){
							heightListener.onHeightChange(params.height);
						}
					}
					// false lets Glide go on and set the drawable on the target itself.
					return false;
				}
			});
			// Removes any background so it cannot show behind the loaded image.
			imageView.setBackgroundResource(0);
			dr.apply(options).into(imageView);
		}

	}

	public ImageViewDisplay transition(SimpleTarget<Drawable> t){
		transition = t;
		return  this;
	}

	public ImageViewDisplay into(SimpleTarget<Drawable> t){
		return transition(t);
	}

	/**
	 * into and target are other names for transition.
	 */
	public ImageViewDisplay target(SimpleTarget<Drawable> t){
		return transition(t);
	}

	public void loadUrls(String[] urls) {
		load(urls);
	}

	public void loadPath(String path) {
		loadFile(path);
	}

	/**
	 * A drawable of this app, e.g. R.drawable.kkh_img_add_icon.
	 */
	public void loadResource(int drawableRes) {
		// Builds an android.resource URI from the package name and the numeric resource id.
		load("android.resource://" + AppConfig.packageName + "/" + drawableRes);
	}

	public void loadFile(String path) {
		load("file://" + path);
	}


	public void loadRawRes(int res) {
		load(String.format("android.resource://%s/raw/%d", AppConfig.packageName,res));
	}

	public void loadRawResId(int resId){
		load(String.format("android.resource://%s/raw/%d", AppConfig.packageName,resId));
	}

	/**
	 * Stored for the RoundTransform applied when the image is not made round.
	 */
	public ImageViewDisplay size(int width,int height){
		this.width=width;
		this.height=height;
		return this;
	}

	public ImageViewDisplay centerCrop(){
		this.centerCrop=true;
		return this;
	}

	public ImageViewDisplay noAnimation(){
		noAnimation=true;
		return this;
	}

	public ImageViewDisplay setOnHeightChangeListener(OnHeightChangeListener l){
		heightListener=l;
		return this;
	}

	public interface OnHeightChangeListener{
		public void onHeightChange(int height);
	}

}
