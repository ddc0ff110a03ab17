/*
 * Shows one stock item's details and lets the user change how many of it are in the cart.
 * onCreateView reads a stock id, a list position and a cart flag from the fragment arguments,
 * fills the views from the shopping list or product list in GlobaDataHolder, then posts a category
 * request and a stock request through the queue from Common.getRequestQueue. The stock response
 * rebuilds the image slider, rating, price and shown quantity, and only then attaches the add and
 * remove listeners. Those listeners post stock-check or stock-return requests and, on a matching
 * reply, change the shared shopping list and MainActivity's checkout totals. The review dialog
 * posts a rating and, on success, calls fetchStock again to refresh the rating.
 */
package com.galdenor.dukacare;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slider's page-change interface so this fragment can be registered on mSlider in
 * onCreateView; only onPageSelected does anything, and it just logs.
 */
public class ProductDetailsFragment extends Fragment implements
		ViewPagerEx.OnPageChangeListener {
	/**
	 * Static, so every instance of this fragment writes the same two fields; each onCreateView
	 * overwrites them with views from its own layout, and the category response sets its adapter
	 * on whichever view was stored last.
	 */
	private static RecyclerView recyclerView,recyclerViewPromotions;
	private TextView tvCategorySection,tvPromoSection;
	private Bundle bundle;
	private View rootView;
	/**
	 * Chosen by the "isCart" argument; it decides whether productListNumber indexes the shopping
	 * list or the product list, how the add and remove buttons find the cart entry, and which
	 * fragment the back key opens.
	 */
	private boolean isFromCart;
	/**
	 * Position taken from the "id" argument; read as an index into the shopping list or the
	 * product list depending on isFromCart.
	 */
	private int productListNumber;
	/**
	 * Taken from the "stockID" argument and sent as the stock_id parameter in the stock,
	 * stock-check, stock-return and review requests.
	 */
	private String  stockID;
	/**
	 * Holds the review dialog most recently shown, so the sendReview callbacks can close it; stays
	 * null until showReviewDialog has run once.
	 */
	private AlertDialog alertDialogAndroid;
	private RatingBar ratingBar;
	private ImageView imgMakeReview;
	/**
	 * quanitity shows the cart count of this item; the add and remove handlers read it back as
	 * text, compare it with "0" and parse it as an int, so it must hold a whole number once the
	 * stock response has set it.
	 */
	private TextView txtMakeReview,quanitity, itemName, itemId, itemdescription,itemSellPrice, txtRDialogTitle,txtReviewCount;
	private Toolbar mToolbar;
	/**
	 * Built in fillProductData from the product name's first character with a colour keyed on the
	 * full name.
	 */
	private TextDrawable drawable;
	private TextDrawable.IBuilder mDrawableBuilder;
	/**
	 * The MATERIAL generator maps a string to a colour, so the same product name gives the same
	 * colour for the drawable.
	 */
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	/**
	 * Set by the review dialog's Send handler just before it decides whether to call sendReview or
	 * reopen the dialog.
	 */
	private boolean noError = true;
	PrefManager prefManager;
	/**
	 * Built from each element of the stock response and overwritten per element, so it holds the
	 * last element; the add and remove handlers use its stock id and unit cost, and the
	 * product-list add path inserts this same object into the shopping list.
	 */
	private Product tempProduct;
	 private SliderLayout mSlider;

	/**
	 * Inflates the layout, reads the arguments, wires the views, and starts both network requests
	 * before returning the root view. getArguments must not be null, since getString is called on
	 * it straight away; a missing "id" reads as 0 and a missing "isCart" as false, per Bundle
	 * defaults.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_product_detail, container, false);
		bundle = this.getArguments();
		stockID = bundle.getString("stockID");
		productListNumber = bundle.getInt("id");
		isFromCart=bundle.getBoolean("isCart");
		prefManager=new PrefManager(getActivity());
		mSlider = (SliderLayout)rootView.findViewById(R.id.slider);
		mSlider.setPresetTransformer(SliderLayout.Transformer.Foreground2Background);
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mSlider.setDuration(10000);
		// Registering the fragment as page listener routes each slide change to onPageSelected,
		// which logs the position.
		mSlider.addOnPageChangeListener(this);
		imgMakeReview=(ImageView)rootView.findViewById(R.id.btn_make_review);
		txtMakeReview=(TextView)rootView.findViewById(R.id.txtMakeReview);
		// The review icon and the text next to it both open the same dialog; fetchStock later
		// hides or shows both together depending on the reviews.
		imgMakeReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReviewDialog();
			}
		});
		txtMakeReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReviewDialog();
			}
		});
		itemSellPrice = (TextView) rootView.findViewById(R.id.category_discount);
		quanitity = (TextView) rootView.findViewById(R.id.iteam_amount);
		itemName = (TextView) rootView.findViewById(R.id.product_name);
		itemId = (TextView) rootView.findViewById(R.id.product_b_id);
		txtReviewCount = (TextView) rootView.findViewById(R.id.txtReviewCount);
		itemdescription = (TextView) rootView.findViewById(R.id.product_description);
		ratingBar=(RatingBar)rootView.findViewById(R.id.ratingBarDetails);
		// Any exception in the fill, such as an out-of-range productListNumber, an empty name for
		// charAt(0) or a non-integer unit cost, is swallowed, leaving later views as the layout
		// set them; the stock response later overwrites name, description and price anyway.
		try {
			fillProductData();
		}catch (Exception e){
		}
		tvCategorySection =(TextView) rootView.findViewById(R.id.categories);
		tvPromoSection =(TextView) rootView.findViewById(R.id.promotions);
		recyclerView =(RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		// Both lists scroll horizontally; setHasFixedSize tells RecyclerView that adapter changes
		// do not alter the list's own size.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayout.HORIZONTAL,false));
		recyclerViewPromotions =(RecyclerView) rootView.findViewById(R.id.recycler_view_promotions);
		recyclerViewPromotions.setHasFixedSize(true);
		recyclerViewPromotions.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayout.HORIZONTAL,false));
		// The root view must be focusable and hold focus for its key listener to receive the back
		// key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP handles one back press once rather than on both down
				// and up; the listener returns true for every key event, so the root view consumes
				// all keys while it has focus.
				if(event.getAction()==KeyEvent.ACTION_UP){
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back from a cart-opened detail returns to ShoppingListFragment with a
						// slide-up; otherwise it returns to ProductOverView with a slide-right.
						// Both reset the checkout label to the view-cart string, and each try
						// swallows failures such as a detached activity.
						if(isFromCart){
							try {
								MainActivity.switchContent(R.id.frag_container, "ShoppingListFragment", (MainActivity) getActivity(), MainActivity.AnimationType.SLIDE_UP,null);
								MainActivity.tvCheckout.setText(getActivity().getResources().getString(R.string.view_cart));
							}catch (Exception e){
							}
						}else{
							try {
								MainActivity.switchContent(R.id.frag_container, "ProductOverView", (MainActivity) getActivity(), MainActivity.AnimationType.SLIDE_RIGHT,null);
								MainActivity.tvCheckout.setText(getActivity().getResources().getString(R.string.view_cart));
							}catch (Exception e){
							}
						}

					}
				}
				return true;

			}
		});
		// The two requests run independently and their responses can arrive in either order; they
		// write different views, so order does not matter.
		fetchCategories();
		fetchStock();
		return rootView;
	}

	/**
	 * Fills the title, name, stock id, description and price from GlobaDataHolder before the
	 * network data arrives. Both branches read entry productListNumber, from the product list when
	 * isFromCart is false and from the shopping list when it is true; only the cart branch also
	 * sets the quantity view.
	 */
	public void fillProductData(){
		if(!isFromCart){
			// The cast and getSupportActionBar can fail if the host is not MainActivity or has no
			// action bar; the title is skipped in that case and the fill continues.
			try {
				((MainActivity) getActivity()).getSupportActionBar().setTitle(
								GlobaDataHolder.getGlobaDataHolder()
										.getProductList().get(productListNumber)
										.getProduct_name());
			} catch (Exception e) {
			}
			itemName.setText(
							GlobaDataHolder.getGlobaDataHolder()
									.getProductList().get(productListNumber)
											.getProduct_name());
			itemId.setText(
							GlobaDataHolder.getGlobaDataHolder()
									.getProductList().get(productListNumber)
											.getStock_id());
			itemdescription.setText(
							GlobaDataHolder.getGlobaDataHolder()
									.getProductList().get(productListNumber)
											.getProduct_description());
			// The unit cost string must be a whole number for Long.valueOf; for example "250"
			// becomes BigDecimal 250 before Money.shillings formats it, while "12.50" throws
			// NumberFormatException, which onCreateView's catch swallows.
			String sellCostString=Money.shillings(BigDecimal.valueOf(Long.valueOf(GlobaDataHolder.getGlobaDataHolder()
					.getProductList().get(productListNumber)
					.getUnit_cost()))).toString();
			// BufferType.SPANNABLE makes getText return a Spannable, which the cart branch relies
			// on when it casts the text to add a span.
			itemSellPrice.setText(sellCostString, TextView.BufferType.SPANNABLE);
			// A rounded rectangle of radius 10 with a border of width 4; the letter and colour are
			// supplied in build below.
			mDrawableBuilder = TextDrawable.builder()
					.beginConfig().withBorder(4).endConfig().roundRect(10);
			drawable = mDrawableBuilder.build(String.valueOf(
							GlobaDataHolder.getGlobaDataHolder()
									.getProductList().get(productListNumber)
											.getProduct_name().charAt(0)), mColorGenerator.getColor(
							GlobaDataHolder.getGlobaDataHolder()
									.getProductList().get(productListNumber)
											.getProduct_name()));
		}else{
			try {
				((MainActivity) getActivity()).getSupportActionBar().setTitle(
						GlobaDataHolder.getGlobaDataHolder()
								.getShoppingList().get(productListNumber)
								.getProduct_name());
			} catch (Exception e) {
			}
			itemName.setText(GlobaDataHolder.getGlobaDataHolder()
					.getShoppingList().get(productListNumber)
					.getProduct_name());
			itemId.setText(GlobaDataHolder.getGlobaDataHolder()
					.getShoppingList().get(productListNumber)
					.getStock_id());
			// Only the cart branch sets the quantity here; in the product-list branch the view
			// keeps its layout value until the stock response counts the item in the shopping
			// list.
			quanitity.setText(GlobaDataHolder.getGlobaDataHolder()
					.getShoppingList().get(productListNumber)
					.getQuantity());
			itemdescription.setText(GlobaDataHolder.getGlobaDataHolder()
					.getShoppingList().get(productListNumber)
					.getProduct_description());
			String sellCostString=Money.shillings(BigDecimal.valueOf(Long.valueOf(GlobaDataHolder.getGlobaDataHolder()
					.getShoppingList().get(productListNumber)
					.getUnit_cost()))).toString();
			itemSellPrice.setText(sellCostString, TextView.BufferType.SPANNABLE);
			// The cast works only because the text was set with BufferType.SPANNABLE just above.
			Spannable spannable = (Spannable) itemSellPrice.getText();
			// Start and end are both the string length, so the span covers no characters of the
			// price.
			spannable.setSpan(new StrikethroughSpan(), sellCostString.length(),
					sellCostString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mDrawableBuilder = TextDrawable.builder()
					.beginConfig().withBorder(4).endConfig().roundRect(10);
			drawable = mDrawableBuilder.build(String.valueOf(GlobaDataHolder.getGlobaDataHolder()
					.getShoppingList().get(productListNumber)
					.getProduct_name().charAt(0)), mColorGenerator.getColor(GlobaDataHolder.getGlobaDataHolder()
					.getShoppingList().get(productListNumber)
					.getProduct_name()));
		}

	}

	/**
	 * Posts the access token to category/fetch and expects a JSON array of objects with
	 * category_id, category_name, category_description and image_url. The result fills the
	 * horizontal category list; network errors are ignored and leave the list empty.
	 */
	public void fetchCategories() {

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				BaseUrl.getBaseUrl()+"category/fetch",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("RESP","GET CATEGORIES"+response);
						// The section header is shown before parsing, so it appears even when the
						// array is empty or malformed.
						tvCategorySection.setVisibility(View.VISIBLE);
						try {
							JSONArray jsonArray = new JSONArray(response);
							// An empty array leaves the recycler without an adapter; a missing key
							// in any object throws JSONException, so no categories are shown at
							// all rather than a partial list.
							if (jsonArray.length() > 0) {
								ArrayList<CategoryModel> arrayList=new ArrayList<>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									arrayList.add(new CategoryModel(obj.getString("category_id"),obj.getString("category_name"),obj.getString("category_description"),obj.getString("image_url")));
								}
								// A new adapter is made on each response and replaces any earlier
								// one on the shared static recyclerView.
								CategoryRecyclerView_Adapter adapter=	new CategoryRecyclerView_Adapter(getActivity(),arrayList);
								recyclerView.setAdapter(adapter);
								adapter.notifyDataSetChanged();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			// Volley sends these entries as the form-encoded POST body.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token",prefManager.getAccessToken());
				return params;
			}
		};
		RequestQueue requestQueue = Common.getRequestQueue(getActivity());
		// A 250000 ms timeout with 0 retries: one attempt that may wait up to 250 seconds before
		// the error listener runs.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				250000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);

	}
	/**
	 * Posts stock_id and the access token to stock/fetch and expects a JSON array of stock
	 * objects. For each object it adds slider images, computes the review average, builds
	 * tempProduct and sets name, title, description and price. After the loop it shows the cart
	 * quantity for tempProduct's stock id and attaches the add and remove listeners, which depend
	 * on tempProduct, stockID and the shared shopping list. sendReview calls this again after a
	 * successful review.
	 */
	public void fetchStock() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				BaseUrl.getBaseUrl()+"stock/fetch",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
				 Log.e("RESP","GET STOCK ITEM"+response);
						try {
							JSONArray jsonArray = new JSONArray(response);

							// Created once per response, outside the item loop, so keys from
							// earlier items stay in the map. For each item, every key present so
							// far gets a slide: two items with images "0" and "1" each add 2
							// slides and then 2 more, 4 in all. Nothing here removes existing
							// slides, so each further call adds more.
							HashMap<String, String> file_maps = new HashMap<String, String>();
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);

									//start handling image urls
									JSONArray imagesArray=obj.getJSONArray("image_url");
									// Ends as the item's last image URL, or the placeholder when
									// the item has none; it is passed into the Product below.
									String imageURL = null;
									if(imagesArray.length()>0){
										for (int k = 0; k < imagesArray.length(); k++) {
											JSONObject jsonObject=imagesArray.getJSONObject(k);
											// Image keys are the index as a string, so item two's
											// image 0 replaces item one's image 0 in the map.
											file_maps.put(k+"",jsonObject.getString("image_url"));
											imageURL=jsonObject.getString("image_url");
										}
										// HashMap iteration order is unspecified, so slides are
										// not added in image-index order.
										for(String name : file_maps.keySet()){
											TextSliderView textSliderView = new TextSliderView(getActivity());
											textSliderView
													.description("")
													.image(file_maps.get(name))
													.setScaleType(BaseSliderView.ScaleType.Fit);

											//add your extra information
											textSliderView.bundle(new Bundle());
											// The "extra" entry carries the map key with each
											// slide; nothing in this fragment reads it back.
											textSliderView.getBundle()
													.putString("extra",name);

											mSlider.addSlider(textSliderView);
										}


									}
									else{
										// A fixed placeholder image, keyed by the item's stock_id,
										// is used when the item's image array is empty.
										imageURL="https://images.example/themes/resources/generic_product_large.gif";
										file_maps.put(obj.getString("stock_id"),imageURL );
										for(String name : file_maps.keySet()){
											TextSliderView textSliderView = new TextSliderView(getActivity());
											textSliderView
													.description("")
													.image(file_maps.get(name))
													.setScaleType(BaseSliderView.ScaleType.Fit);

											//add your extra information
											textSliderView.bundle(new Bundle());
											textSliderView.getBundle()
													.putString("extra",name);

											mSlider.addSlider(textSliderView);
										}

									}
									//end handling image urls


									JSONArray reviewsArray=obj.getJSONArray("reviews");
									// The average is total stars over review count, e.g. rates 4,
									// 5 and 3 give 12 / 3 = 4.0; with no reviews the division is
									// skipped and the average stays 0.
									double totalStars=0;
									double average=0;
									int reviews=reviewsArray.length();
									if(reviewsArray.length()>0){
										for (int n = 0; n < reviewsArray.length(); n++) {
											JSONObject revObj=reviewsArray.getJSONObject(n);
											totalStars+=revObj.getDouble("rate");
											// Visibility is reset on each review, so the last
											// review in the array decides: if the current user's
											// review is followed by another user's, the review
											// controls end up visible again.
											if(revObj.getString("retailer_id").equals(prefManager.getUserID())){
												txtMakeReview.setVisibility(View.GONE);
												imgMakeReview.setVisibility(View.GONE);
											}else{
												txtMakeReview.setVisibility(View.VISIBLE);
												imgMakeReview.setVisibility(View.VISIBLE);
											}

										}
										// The count text is always updated but only made visible
										// at 10 or more reviews; below that it keeps whatever
										// visibility the layout gave it.
										txtReviewCount.setText(reviews+" Reviews");
										if(reviews>=10){
											txtReviewCount.setVisibility(View.VISIBLE);
										}
										average=totalStars/reviews;
									}
									// The double goes through a string to a float, e.g. 4.0
									// becomes "4.0" then 4.0f, for the rating bar.
									ratingBar.setRating(Float.parseFloat(average+""));

									// The review count and average are passed as strings; after
									// the loop tempProduct holds the last element, which the add
									// and remove handlers use.
									tempProduct=new Product(obj.getString("stock_id"), obj.getString("product_id"),obj.getString("supplier_id"),obj.getString("sku_id"),obj.getString("unit_cost"), obj.getString("unit_bp"),obj.getString("quantity"),obj.getString("product_name"),obj.getString("product_description"),obj.getString("sku_name"),
											obj.getString("weight"), obj.getString("supplier_code"),obj.getString("supplier_code"),obj.getString("supplier_code"),imageURL,reviews+"",""+average, obj.getString("latitude"),obj.getString("longitude"),obj.getString("vat"));
									itemName.setText(obj.getString("product_name"));

									try {
										((MainActivity) getActivity()).getSupportActionBar().setTitle(obj.getString("product_name") );
									}catch (Exception e1){}
									itemdescription.setText( obj.getString("product_description"));
									// Long.valueOf needs a whole-number string; a
									// NumberFormatException is not a JSONException, so the catch
									// around this loop does not handle it.
									String sellCostString=Money.shillings(BigDecimal.valueOf(Long.valueOf(obj.getString("unit_cost")))).toString();
									itemSellPrice.setText(sellCostString, TextView.BufferType.SPANNABLE);
								}

								//start quantity update
								String quantity="0";
								// Any exception while scanning, such as an entry with a null stock
								// id, only prints a stack trace and leaves the quantity at the
								// default or at the last match found so far.
								try{
									for (int j = 0; j < GlobaDataHolder.getGlobaDataHolder().getShoppingList()
											.size(); j++) {

										if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(j)
												.getStock_id().trim().equals(tempProduct.getStock_id().trim())) {
											quantity= GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(j).getQuantity();
										}

									}
								}
								catch (Exception e1){
									try {
										e1.printStackTrace();
									}
									catch (Exception e){
										e.printStackTrace();
									}
								}
								quanitity.setText(quantity);
								//end quantity update
								rootView.findViewById(R.id.add_item)
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The add button is disabled while the stock check
												// is in flight so repeated taps cannot queue several
												// increments. It is turned back on inside the
												// proceed, zero and dontproceed branches below, and
												// when the check fails.
												rootView.findViewById(R.id.add_item).setEnabled(false);
												// The cart path edits the shopping-list entry at
												// productListNumber; the product path searches the
												// shopping list for tempProduct's stock id.
												if (isFromCart) {
													// Asks the server whether one more unit can be
													// taken, posting only stock_id. The reply is
													// compared as an exact string with "proceed", "zero"
													// and "dontproceed"; any other reply runs no branch
													// and leaves the add button disabled.
													StringRequest stringRequest = new StringRequest(Request.Method.POST,
															BaseUrl.getBaseUrl()+"stock/get_qty_stock_by_id",
															new Response.Listener<String>() {
																@Override
																public void onResponse(String response) {
																	if (response.equals("proceed")) {
																		try {
																			// With a non-empty list the entry at
																			// productListNumber gains one, e.g. "2" becomes 2 +
																			// 1 = "3"; with an empty list tempProduct is added
																			// with quantity "1".
																			if (GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																					.size() > 0) {

																				GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																						.get(productListNumber)
																						.setQuantity(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																								.get(productListNumber)
																								.getQuantity())
																								+ 1
																								+ "");
																				quanitity
																						.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																								.get(productListNumber)
																								.getQuantity());
																				Utils.vibrate(getActivity());

																				// Adds one unit cost to the checkout total; true
																				// marks an addition, and the item count goes up by
																				// one to match.
																				MainActivity.updateCheckOutAmount(
																						BigDecimal.valueOf(Long.valueOf(tempProduct.getUnit_cost())),
																						true);
																				((MainActivity) getContext()).updateItemCount(true);

																			} else {
																				tempProduct.setQuantity(String.valueOf(1));
																				quanitity.setText(tempProduct.getQuantity());
																				GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																						.add(tempProduct);
																				MainActivity.updateCheckOutAmount(
																								BigDecimal.valueOf(Long.valueOf(tempProduct.getUnit_cost())),
																								true);
																		 
																			 ((MainActivity) getContext()).updateItemCount(true);
																			}
																		}
																		catch (Exception exp){
																			exp.printStackTrace();
																		}
																		// Runs after the try, so both buttons come back even
																		// when the update threw and only printed a stack
																		// trace.
																		rootView.findViewById(R.id.add_item).setEnabled(true);
																		rootView.findViewById(R.id.remove_item).setEnabled(true);
																	} else if (response.equals("zero")){


																	 // The message depends on the shown quantity: "0"
																	 // gives the not-available text, anything else says
																	 // only that many are available, taken from the
																	 // quantity view.
																	 if ("0".equals(quanitity.getText().toString())) {
																		 new MaterialDialog.Builder(getContext())
																				 .title("Quantity Order Warning")
																				 .backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
																				 .contentColor(getContext().getResources().getColor(R.color.white))
																				 .titleColor(getContext().getResources().getColor(R.color.white))
																				 .positiveColor(getContext().getResources().getColor(R.color.white))
																				 .negativeColor(getContext().getResources().getColor(R.color.white))
																				 .content("This is a fast moving product and its not available now. Please check later")
																				 .cancelable(false)
																				 .positiveText("ok").onPositive(new MaterialDialog.SingleButtonCallback() {
																			 @Override
																			 public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
																				 //dialog dismisses
																			 }
																		 }).show();
																		  // The unconditional calls after this if/else run
																		  // next and enable remove again, so the false set
																		  // here lasts only until then.
																		  rootView.findViewById(R.id.add_item)
																				  .setEnabled(true);
																		  rootView.findViewById(R.id.remove_item)
																				  .setEnabled(false);
																	 }
																	 else{
																		 new MaterialDialog.Builder(getContext())
																				 .title("Quantity Order Warning")
																				 .backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
																				 .contentColor(getContext().getResources().getColor(R.color.white))
																				 .titleColor(getContext().getResources().getColor(R.color.white))
																				 .positiveColor(getContext().getResources().getColor(R.color.white))
																				 .negativeColor(getContext().getResources().getColor(R.color.white))
																				 .content("This is a fast moving product and only "+
																						 quanitity.getText().toString()+" are available")
																				 .cancelable(false)
																				 .positiveText("ok").onPositive(new MaterialDialog.SingleButtonCallback() {
																			 @Override
																			 public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
																				 //dialog dismisses
																			 }
																		 }).show();
																	 }



																		rootView.findViewById(R.id.add_item)
																				.setEnabled(true);
																		rootView.findViewById(R.id.remove_item)
																				.setEnabled(true);
																	} else if (response.equals("dontproceed")) {
																		// Handled the same way as "zero": the same two
																		// messages, chosen by whether the shown quantity is
																		// "0", then both buttons re-enabled.
																		if ("0".equals(quanitity.getText().toString())) {
																			 new MaterialDialog.Builder(getContext())
																					 .title("Quantity Order Warning")
																					 .backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
																					 .contentColor(getContext().getResources().getColor(R.color.white))
																					 .titleColor(getContext().getResources().getColor(R.color.white))
																					 .positiveColor(getContext().getResources().getColor(R.color.white))
																					 .negativeColor(getContext().getResources().getColor(R.color.white))
																					 .content("This is a fast moving product and its not available now. Please check later")
																					 .cancelable(false)
																					 .positiveText("ok").onPositive(new MaterialDialog.SingleButtonCallback() {
																				 @Override
																				 public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
																					 //dialog dismisses
																				 }
																			 }).show();

																		}
																		else{
																			 new MaterialDialog.Builder(getContext())
																					 .title("Quantity Order Warning")
																					 .backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
																					 .contentColor(getContext().getResources().getColor(R.color.white))
																					 .titleColor(getContext().getResources().getColor(R.color.white))
																					 .positiveColor(getContext().getResources().getColor(R.color.white))
																					 .negativeColor(getContext().getResources().getColor(R.color.white))
																					 .content("This is a fast moving product and only "+
																							 quanitity.getText().toString()+" are available")
																					 .cancelable(false)
																					 .positiveText("ok").onPositive(new MaterialDialog.SingleButtonCallback() {
																				 @Override
																				 public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
																					 //dialog dismisses
																				 }
																			 }).show();
																		}


																		rootView.findViewById(R.id.add_item)
																				.setEnabled(true);
																		rootView.findViewById(R.id.remove_item)
																				.setEnabled(true);
																	}
																}
															}, new Response.ErrorListener() {
														// A network error re-enables only the add button;
														// the remove button keeps whatever state it had.
														@Override
														public void onErrorResponse(VolleyError error) {
															rootView.findViewById(R.id.add_item).setEnabled(true);
														}
													}) {
														// Only stock_id is posted; unlike the fetch
														// requests, no access token is sent.
														@Override
														protected Map<String, String> getParams() throws AuthFailureError {
															Map<String, String> params = new HashMap<String, String>();
															params.put("stock_id", stockID);
															return params;
														}
													};
													RequestQueue requestQueue = Common.getRequestQueue(getActivity());
													requestQueue.add(stringRequest);
												} else {
													// Same request and reply strings as the cart path,
													// but the entry to change is located by stock id
													// instead of productListNumber.
													StringRequest stringRequest = new StringRequest(Request.Method.POST,
															BaseUrl.getBaseUrl()+"stock/get_qty_stock_by_id",
															new Response.Listener<String>() {
																@Override
																public void onResponse(String response) {
																	if (response.equals("proceed")) {
																		// Stays -1 when tempProduct's stock id is not in the
																		// shopping list; when several entries match, the
																		// last index wins.
																		int indexOfTempInShopingList = -1;
																		// tempObj is the same object as tempProduct, so
																		// setting its quantity and adding it to the list
																		// also changes tempProduct, which later taps then
																		// match by stock id.
																		Product tempObj=tempProduct;
																		 try {
																			 for (int j = 0; j < GlobaDataHolder
																					 .getGlobaDataHolder().getShoppingList().size(); j++) {

																				 if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(j)
																						 .getStock_id().trim()
																						 .equals(tempProduct.getStock_id().trim())) {
																					 indexOfTempInShopingList = j;
																				 }

																			 }
																		 }
																		 catch (Exception xep){
																			 xep. printStackTrace();
																		 }
																		// A found entry gains one unit; otherwise the
																		// product is added with quantity "1". Both paths add
																		// one unit cost to the checkout total and one to the
																		// item count.
																		if (indexOfTempInShopingList >= 0) {
																			GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																					.get(indexOfTempInShopingList)
																					.setQuantity(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																							.get(indexOfTempInShopingList).getQuantity())
																							+ 1
																							+ "");
																			MainActivity.updateCheckOutAmount(
																					BigDecimal.valueOf(Long.valueOf(tempProduct.getUnit_cost())),
																					true);
																			((MainActivity) getContext()).updateItemCount(true);
																			quanitity
																					.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																							.get(indexOfTempInShopingList)
																							.getQuantity());
																		}else {
																			tempObj.setQuantity(String.valueOf(1));
																			quanitity.setText(tempObj.getQuantity());
																			GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																					.add(tempObj);
																			((MainActivity) getContext()).updateItemCount(true);
																			MainActivity.updateCheckOutAmount(
																							BigDecimal.valueOf(Long.valueOf(tempProduct.getUnit_cost())),
																							true);
																			 
																		}
																		// Vibration and re-enabling both buttons follow
																		// either path, after the list and totals are
																		// updated.
																		Utils.vibrate(getContext());
																		rootView.findViewById(R.id.add_item).setEnabled(true);
																		rootView.findViewById(R.id.remove_item).setEnabled(true);
																	} else if (response.equals("zero")) {
																		// Same split as in the cart path: "0" on screen
																		// gives the not-available text, otherwise the
																		// available count taken from the quantity view.
																		if ("0".equals(quanitity.getText().toString())) {
																			new MaterialDialog.Builder(getContext())
																					.title("Quantity Order Warning")
																					.backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
																					.contentColor(getContext().getResources().getColor(R.color.white))
																					.titleColor(getContext().getResources().getColor(R.color.white))
																					.positiveColor(getContext().getResources().getColor(R.color.white))
																					.negativeColor(getContext().getResources().getColor(R.color.white))
																					.content("This is a fast moving product and its not available now. Please check later")
																					.cancelable(false)
																					.positiveText("ok").onPositive(new MaterialDialog.SingleButtonCallback() {
																				@Override
																				public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
																					//dialog dismisses
																				}
																			}).show();
																			rootView.findViewById(R.id.add_item)
																					.setEnabled(true);
																			rootView.findViewById(R.id.remove_item)
																					.setEnabled(true);
																		}
																		else{
																			new MaterialDialog.Builder(getContext())
																					.title("Quantity Order Warning")
																					.backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
																					.contentColor(getContext().getResources().getColor(R.color.white))
																					.titleColor(getContext().getResources().getColor(R.color.white))
																					.positiveColor(getContext().getResources().getColor(R.color.white))
																					.negativeColor(getContext().getResources().getColor(R.color.white))
																					.content("This is a fast moving product and only "+
																							quanitity.getText().toString()+" are available")
																					.cancelable(false)
																					.positiveText("ok").onPositive(new MaterialDialog.SingleButtonCallback() {
																				@Override
																				public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
																					//dialog dismisses
																				}
																			}).show();
																		}


																		rootView.findViewById(R.id.add_item)
																				.setEnabled(true);
																		rootView.findViewById(R.id.remove_item)
																				.setEnabled(true);
																	} else if (response.equals("dontproceed")) {

																		if ("0".equals(quanitity.getText().toString())) {
																			new MaterialDialog.Builder(getContext())
																					.title("Quantity Order Warning")
																					.backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
																					.contentColor(getContext().getResources().getColor(R.color.white))
																					.titleColor(getContext().getResources().getColor(R.color.white))
																					.positiveColor(getContext().getResources().getColor(R.color.white))
																					.negativeColor(getContext().getResources().getColor(R.color.white))
																					.content("This is a fast moving product and its not available now. Please check later")
																					.cancelable(false)
																					.positiveText("ok").onPositive(new MaterialDialog.SingleButtonCallback() {
																				@Override
																				public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
																					//dialog dismisses
																				}
																			}).show();
																		}else{
																			new MaterialDialog.Builder(getContext())
																					.title("Quantity Order Warning")
																					.backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
																					.contentColor(getContext().getResources().getColor(R.color.white))
																					.titleColor(getContext().getResources().getColor(R.color.white))
																					.positiveColor(getContext().getResources().getColor(R.color.white))
																					.negativeColor(getContext().getResources().getColor(R.color.white))
																					.content("This is a fast moving product and only "+
																							quanitity.getText().toString()+" are available")
																					.cancelable(false)
																					.positiveText("ok").onPositive(new MaterialDialog.SingleButtonCallback() {
																				@Override
																				public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
																					//dialog dismisses
																				}
																			}).show();
																		}


																		rootView.findViewById(R.id.add_item)
																				.setEnabled(true);
																		rootView.findViewById(R.id.remove_item)
																				.setEnabled(true);
																	}
																}
															}, new Response.ErrorListener() {
														// As in the cart path, a network error only
														// re-enables add.
														@Override
														public void onErrorResponse(VolleyError error) {
															rootView.findViewById(R.id.add_item).setEnabled(true);
														}
													}) {
														@Override
														protected Map<String, String> getParams() throws AuthFailureError {
															Map<String, String> params = new HashMap<String, String>();
															params.put("stock_id", stockID);
															return params;
														}
													};
													RequestQueue requestQueue = Common.getRequestQueue(getActivity());
													requestQueue.add(stringRequest);
												}

											}

										});
								// The remove button is not disabled while a request is in flight,
								// so quick repeated taps can each send a return request.
								rootView.findViewById(R.id.remove_item).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String qtyoncart=quanitity.getText().toString();
												// parseInt throws on text that is not a whole
												// number, which would end the tap before any branch
												// runs.
												int intqtyoncart=Integer.parseInt(qtyoncart);
												// At zero no request is sent: the remove button is
												// disabled and every shopping-list entry with this
												// stockID is dropped, without changing the checkout
												// total or item count.
												if (intqtyoncart == 0) {
													rootView.findViewById(R.id.remove_item)
															.setEnabled(false);
													// Walking backwards keeps the indices of unvisited
													// entries valid while entries are removed.
													for (int j = GlobaDataHolder.getGlobaDataHolder().getShoppingList().size() - 1; j >= 0; j--) {
														if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(j).getStock_id().trim().equals(stockID.trim())) {
															GlobaDataHolder.getGlobaDataHolder().getShoppingList().remove(j);
														}
													}

												}else if (isFromCart) {
													// Asks the server to take one unit back, posting
													// only stock_id; only the reply "reduced" changes
													// anything, any other reply leaves the list, totals
													// and buttons as they were.
													StringRequest stringRequest = new StringRequest(Request.Method.POST,
															BaseUrl.getBaseUrl()+"stock/return_qty_to_stock",
															new Response.Listener<String>() {
																@Override
																public void onResponse(String response) {
																	if (response.equals("reduced")) {
																		try {
																			if (GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																					.size() > 0) {
																				// A positive quantity drops by one, e.g. "1" becomes
																				// "0"; the checkout total loses one unit cost read
																				// from the same entry, and the item count drops by
																				// one.
																				if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																						.get(productListNumber).getQuantity()) > 0) {
																					GlobaDataHolder.getGlobaDataHolder()
																							.getShoppingList().get(productListNumber)
																							.setQuantity(Integer
																									.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																											.get(productListNumber)
																											.getQuantity()) - 1 + "");
																					quanitity
																							.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																									.get(productListNumber)
																									.getQuantity());
																					MainActivity.updateCheckOutAmount(
																							BigDecimal.valueOf(Long.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																									.get(productListNumber)
																									.getUnit_cost())),
																							false);
																					 
																					((MainActivity) getContext()).updateItemCount(false);
																					Utils.vibrate(getActivity());
																					try {
																						// An entry that reaches zero is removed from the
																						// list and remove is disabled; if the list is then
																						// empty the cart UI is reset to zero.
																						if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																								.get(productListNumber).getQuantity()) == 0) {
																							GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																									.remove(productListNumber);
																							rootView.findViewById(R.id.remove_item)
																									.setEnabled(false);
																							if (GlobaDataHolder.getGlobaDataHolder()
																									.getShoppingList().size() == 0) {
																								// Resetting the cart clears the list and the TinyDB
																								// store, sets the checkout label back to the
																								// view-cart string, and shows a zero amount and a
																								// zero item count.
																								GlobaDataHolder.getGlobaDataHolder()
																										.getShoppingList().clear();
																								(new TinyDB(getActivity())).clear();
																								MainActivity.tvCheckout
																										.setText(getResources()
																												.getString(R.string.view_cart));
																								MainActivity.checkOutAmount
																										.setText(Money.shillings(BigDecimal
																												.valueOf(Long.valueOf(0))).toString());
																								MainActivity.itemCountTextView
																										.setText(0 + "");
																							}

																						} else {
																							rootView.findViewById(R.id.remove_item)
																									.setEnabled(true);
																						}
																					} catch (Exception exp) {
																						exp.printStackTrace();
																					}
																				}
																				else {
																					try {
																						// An entry whose quantity is already zero or below
																						// is not decremented; an exact zero is removed and
																						// the cart reset runs if that empties the list.
																						if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder()
																								.getShoppingList().get(productListNumber)
																								.getQuantity()) == 0) {
																							GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																									.remove(productListNumber);
																							rootView.findViewById(R.id.remove_item)
																									.setEnabled(false);
																							if (GlobaDataHolder.getGlobaDataHolder()
																									.getShoppingList().size() == 0) {
																								GlobaDataHolder.getGlobaDataHolder()
																										.getShoppingList().clear();
																								(new TinyDB(getActivity())).clear();
																								MainActivity.tvCheckout
																										.setText(getResources()
																												.getString(R.string.view_cart));
																								MainActivity.checkOutAmount
																										.setText(Money.shillings(BigDecimal
																												.valueOf(Long.valueOf(0))).toString());
																								MainActivity.itemCountTextView
																										.setText(0 + "");
																							}
																							rootView.findViewById(R.id.remove_item)
																									.setEnabled(false);
																						} else {
																							rootView.findViewById(R.id.remove_item)
																									.setEnabled(true);
																						}
																					} catch (Exception exp) {
																						exp.printStackTrace();
																					}
																				}
																			}
																		} catch (Exception expt) {
																			expt.printStackTrace();
																		}
																		// After a "reduced" reply the add button is
																		// re-enabled even if the list update threw.
																		rootView.findViewById(R.id.add_item).setEnabled(true);
																	}
																}
															}, new Response.ErrorListener() {
														// A network error changes nothing, including the
														// button states.
														@Override
														public void onErrorResponse(VolleyError error) {

														}
													}) {
														@Override
														protected Map<String, String> getParams() throws AuthFailureError {
															Map<String, String> params = new HashMap<String, String>();
															params.put("stock_id", stockID);
															return params;
														}
													};
													RequestQueue requestQueue = Common.getRequestQueue(getActivity());
													requestQueue.add(stringRequest);
												} else {
													// Locates the cart entry by tempProduct's stock id;
													// -1 means the item is not in the cart.
													int indexOfTempInShopingList = -1;
													try {
														for (int j = 0; j < GlobaDataHolder.getGlobaDataHolder()
																.getShoppingList().size(); j++) {

															if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(j)
																	.getStock_id().trim()
																	.equals(tempProduct.getStock_id().trim())) {
																indexOfTempInShopingList = j;
															}

														}
													}
													catch (Exception xep){
														xep.printStackTrace();
													}
													// A request is sent only when the item is in the
													// cart; otherwise the only effect is the cart reset
													// when the list is empty.
													if (indexOfTempInShopingList >= 0) {
														// A final copy so the anonymous listener can capture
														// the found index; the list may change before the
														// reply arrives.
														final int indexOfTempInShopingListhere = indexOfTempInShopingList;
														StringRequest stringRequest = new StringRequest(Request.Method.POST,
																BaseUrl.getBaseUrl()+"stock/return_qty_to_stock",
																new Response.Listener<String>() {
																	@Override
																	public void onResponse(String response) {
																		if (response.equals("reduced")) {
																			// A positive quantity loses one unit, and the
																			// checkout total loses tempProduct's unit cost;
																			// exceptions in this update are swallowed.
																			if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																					.get(indexOfTempInShopingListhere).getQuantity()) > 0) {
																				try {
																					GlobaDataHolder.getGlobaDataHolder()
																							.getShoppingList().get(indexOfTempInShopingListhere)
																							.setQuantity(Integer
																									.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																											.get(indexOfTempInShopingListhere)
																											.getQuantity()) - 1 + "");
																					MainActivity.updateCheckOutAmount(
																							BigDecimal.valueOf(Long.valueOf(tempProduct.getUnit_cost())),
																							false);
																					 
																					((MainActivity) getContext()).updateItemCount(false);
																					quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																							.get(indexOfTempInShopingListhere)
																							.getQuantity());
																					Utils.vibrate(getContext());
																				} catch (Exception e) {
																				}
																				// Once the count reaches zero the entry is removed
																				// from the list and remove is disabled; a count
																				// still above zero keeps remove enabled.
																				if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																						.get(indexOfTempInShopingListhere).getQuantity()) == 0) {
																					try {
																						if (GlobaDataHolder.getGlobaDataHolder()
																								.getShoppingList().size() == 0) {
																							GlobaDataHolder.getGlobaDataHolder()
																									.getShoppingList().clear();
																							(new TinyDB(getActivity())).clear();
																							MainActivity.tvCheckout
																									.setText(getResources()
																											.getString(R.string.view_cart));
																							MainActivity.checkOutAmount
																									.setText(Money.shillings(BigDecimal
																											.valueOf(Long.valueOf(0))).toString());
																							MainActivity.itemCountTextView
																									.setText(0 + "");
																						} else if (GlobaDataHolder.getGlobaDataHolder()
																								.getShoppingList().size() > 0) {
																							GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																									.remove(indexOfTempInShopingListhere);
																						}

																						rootView.findViewById(R.id.remove_item)
																								.setEnabled(false);
																					} catch (Exception e) {

																					}
																				} else {
																					rootView.findViewById(R.id.remove_item)
																							.setEnabled(true);
																				}
																			} else if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																					.get(indexOfTempInShopingListhere).getQuantity()) == 0) {
																				GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																						.remove(indexOfTempInShopingListhere);
																		  if ("0".equals(quanitity.getText().toString())) {
																					GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																						.remove(indexOfTempInShopingListhere);
																		    	  if (GlobaDataHolder.getGlobaDataHolder()
																		    			  .getShoppingList().size() == 0) {
																		    		  GlobaDataHolder.getGlobaDataHolder()
																		    		  .getShoppingList().clear();
																		    		  (new TinyDB(getActivity())).clear();
																		    		  MainActivity.tvCheckout
																		    		  .setText(getResources()
																		    				  .getString(R.string.view_cart));
																		    		  MainActivity.checkOutAmount
																		    		  .setText(Money.shillings(BigDecimal
																		    				  .valueOf(Long.valueOf(0))).toString());
																		    		  MainActivity.itemCountTextView
																		    		  .setText(0 + "");
																		    	  }
																		    	  rootView.findViewById(R.id.remove_item)
																		    	  .setEnabled(false);
																		      } else{
																		    	  rootView.findViewById(R.id.remove_item)
																		    	  .setEnabled(true);
																		      }
                                                                         
																			} else {
																				try {
																					if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder()
																							.getShoppingList().get(indexOfTempInShopingListhere)
																							.getQuantity()) == 0) {
																						GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																								.remove(indexOfTempInShopingListhere);
																						rootView.findViewById(R.id.remove_item)
																								.setEnabled(false);
																						if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																								.get(indexOfTempInShopingListhere).getQuantity()) == 0) {
																							GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																									.remove(indexOfTempInShopingListhere);
																							if (GlobaDataHolder.getGlobaDataHolder()
																									.getShoppingList().size() == 0) {
																								GlobaDataHolder.getGlobaDataHolder()
																										.getShoppingList().clear();
																								(new TinyDB(getActivity())).clear();
																								MainActivity.tvCheckout
																										.setText(getResources()
																												.getString(R.string.view_cart));
																								MainActivity.checkOutAmount
																										.setText(Money.shillings(BigDecimal
																												.valueOf(Long.valueOf(0))).toString());
																								MainActivity.itemCountTextView
																										.setText(0 + "");
																							}
																						} else {
																							rootView.findViewById(R.id.remove_item)
																									.setEnabled(true);
																						}
																					}
																				} catch (Exception exp) {
																					exp.printStackTrace();
																				}
																			}

																			// Any "reduced" reply re-enables the add button once
																			// the branches above have finished.
																			rootView.findViewById(R.id.add_item).setEnabled(true);
																		} else if (response.equals("failed")) {
																			rootView.findViewById(R.id.add_item).setEnabled(true);
																			if("0".equals(quanitity.getText().toString())){
																				rootView.findViewById(R.id.remove_item).setEnabled(false);
																			}else{
																				rootView.findViewById(R.id.remove_item).setEnabled(true);
																			}
																		}
																	}
																}, new Response.ErrorListener() {
															// Network errors are ignored, so the buttons keep
															// their current state.
															@Override
															public void onErrorResponse(VolleyError error) {

															}
														}) {
															@Override
															protected Map<String, String> getParams() throws AuthFailureError {
																Map<String, String> params = new HashMap<String, String>();
																params.put("stock_id", stockID);
																return params;
															}
														};
														RequestQueue requestQueue = Common.getRequestQueue(getActivity());
														requestQueue.add(stringRequest);
													} else {
														// Not in the cart: the cart UI is reset only if the
														// shopping list is empty, and nothing else happens.
														if (GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																.size()<= 0) {
															GlobaDataHolder.getGlobaDataHolder().getShoppingList()
																	.clear();
															(new TinyDB(getActivity())).clear();
															MainActivity.tvCheckout
																	.setText(getResources()
																			.getString(R.string.view_cart));
															MainActivity.checkOutAmount
																	.setText(Money.shillings(BigDecimal.valueOf(Long.valueOf(0)))
																			.toString());
															MainActivity.itemCountTextView.setText(0 + "");
														}
													}

												}

											}

										});


							}

						} catch (JSONException e) {
							// A missing key in any object stops parsing at that point, so if it
							// happens before the listeners are attached, the add and remove
							// buttons keep any listeners from an earlier response, or none.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			// Unlike the stock-check and stock-return requests, this one also posts the access
			// token.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("stock_id", stockID);
				params.put("access_token",prefManager.getAccessToken());
				return params;
			}
		};
		RequestQueue requestQueue = Common.getRequestQueue(getActivity());
		// One attempt with a 250000 ms timeout and no retries, as for the category request.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				250000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);

	}
	/**
	 * No-op; only onPageSelected acts on slider page changes.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Logs the newly selected slide position.
	 */
	@Override
	public void onPageSelected(int position) {
		Log.d("Slider", "Page Changed: " + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}


	/**
	 * Inflates a new rating view on each call, so fields start empty, and stores the built dialog
	 * in alertDialogAndroid for sendReview to dismiss. Send checks only the description; Cancel
	 * just closes the dialog.
	 */
	private void showReviewDialog() {
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.ratingdialog,
				null);
		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilderUserInput.setView(mView);
		final RatingBar ratingDlg=(RatingBar)mView.findViewById(R.id.ratingBarDialog);
		final EditText ReviewTitle=(EditText) mView.findViewById(R.id.reviewtitle);
		final EditText ReviewDescr=(EditText) mView.findViewById(R.id.reviewdescription);
		txtRDialogTitle=(TextView)mView.findViewById(R.id.dialogTitle);
		// The title uses whatever text the name view shows at that moment, from fillProductData or
		// the stock response.
		txtRDialogTitle.setText("Rate and Review "+itemName.getText());

		alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("Send", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogBox, int id) {

				final String title=ReviewTitle.getText().toString();
				final String comment=ReviewDescr.getText().toString();
				// The rating float becomes a string, e.g. 3.5 gives "3.5"; a rating of 0 is
				// accepted since only the description is checked.
				final String stars=ratingDlg.getRating()+"";
				// The description must have at least 4 characters, e.g. "good" passes and "ok"
				// fails; the title is not checked.
				if (ReviewDescr.getText().toString().isEmpty() || ReviewDescr.getText().toString().length() < 4) {
					ReviewDescr.setError("enter a valid message");
					noError = false;
				} else {
					ReviewDescr.setError(null);
					noError = true;

				}


				// Pressing the button closes the dialog, so a rejected message shows a toast and
				// opens a fresh dialog whose fields start empty.
				if (noError==true) {
					sendReview(stars, title, comment);
				} else {
					Toast.makeText(getActivity(), "Please fill all the fields", Toast.LENGTH_LONG).show();
					showReviewDialog();
				}




			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogBox, int id) {
				dialogBox.cancel();
			}
		});

		// Storing the dialog lets sendReview's response and error handlers dismiss it.
		alertDialogAndroid = alertDialogBuilderUserInput.create();
		alertDialogAndroid.show();

	}




	/**
	 * Shows a progress dialog, then posts the user id, stock_id, title, message, rating and access
	 * token to the review endpoint. The reply must be a JSON object with code and message; code 1
	 * closes the review dialog, reloads the stock data so the rating and review controls update,
	 * and shows the message.
	 */
	public void sendReview(final String stars, final String title, final String message) {
		final ProgressDialog progressDialog=new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Sending...");
		progressDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				BaseUrl.getBaseUrl()+ "/stock/review",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("RESP","Send Review"+response);
						// The progress dialog is dismissed before parsing, so it closes even when
						// the reply is not JSON.
						progressDialog.dismiss();
						try {
							JSONObject jObj = new JSONObject(response);
							// An empty JSON object gives the generic failure toast; a non-empty
							// object without code or message throws JSONException, which is only
							// printed.
							if (jObj.length() > 0) {
								if (jObj.getInt("code")==1) {
									try {
										// Catching NullPointerException covers the case where
										// alertDialogAndroid was never set.
										alertDialogAndroid.dismiss();
									}catch (NullPointerException e){}
									// Reloading runs the full stock fetch again, which also adds
									// the item's images to the slider again.
									fetchStock();
									Toast.makeText(getActivity(), jObj.getString("message"), Toast.LENGTH_LONG).show();
								}
								else{
									Toast.makeText(getActivity(), jObj.getString("message"), Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getActivity(), "Unable to add review",
										Toast.LENGTH_LONG).show();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error closes both dialogs without any message to the user.
				progressDialog.dismiss();
				try {
					alertDialogAndroid.dismiss();
				}catch (NullPointerException e){}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Prefixing "" turns whatever getUserID returns into a string for the form body.
				params.put("retailer_id",""+prefManager.getUserID());
				params.put("stock_id",  stockID);
				params.put("message", message);
				params.put("title", title);
				params.put("rate", stars);
				params.put("access_token",prefManager.getAccessToken());
				return params;
			}
		};
		RequestQueue requestQueue = Common.getRequestQueue(getActivity());
		// One attempt with a 250000 ms timeout and no retries, so the progress dialog can stay up
		// that long.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				250000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}
}
