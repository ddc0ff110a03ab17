/*
 * A RecyclerView adapter that shows products in rows, with name, selling price, buying price, VAT
 * share, stock, rating, reviews and an image, and lets each row change a cart shared through
 * GlobaDataHolder. onBindViewHolder fills a row and wires its buttons; every button reads
 * holder.getAdapterPosition() when tapped, so it acts on the product the row shows at that moment.
 * Editing price, buying price or quantity opens a dialog and hands values back and forth through
 * static fields on Common, which a repeating timer copies into the product once the dialog is
 * gone. Cart changes also call MainActivity to update the checkout total and item count, and the
 * wishlist heart is read and set through POST requests on a Volley queue. Drag and swipe arrive
 * through ItemTouchHelperAdapter and reorder or remove entries of productList, and filterList
 * swaps that list for a search result.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galdenor.dukacare.TextDrawable;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.internal.zzip;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductAdapter extends RecyclerView.Adapter<SearchProductAdapter.VersionViewHolder> implements ItemTouchHelperAdapter {
    /**
     * The list behind every row; the constructor or filterList replaces this starting empty list,
     * and all position lookups in the adapter index into it.
     */
    private List<Product> productList = new ArrayList<>();
    private Context context;
    private OnItemClickListener clickListener;
    private PrefManager prefManager;
    /**
     * Letter tile of the row bound last; it is rebuilt on every bind and handed to Glide straight
     * away, so a value carried over from an earlier bind is never shown.
     */
    private TextDrawable drawable;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder;
    private int width=0;
    private int height=0;
    private String ImageUrl;

    /**
     * With cartStatus true, result is ignored and the adapter shows the cart list object itself,
     * so swipe, drag and cart removals change that same list; otherwise it shows result as given.
     */
    public SearchProductAdapter(List<Product> result, Context mcontext, boolean cartStatus) {
        if (cartStatus == true)
            productList = GlobaDataHolder.getGlobaDataHolder().getShoppingList();
        else
            productList = result;
        // Must be a MainActivity: getContext() casts it, and nearly every bind and click goes
        // through that cast, so any other Context fails with ClassCastException on first use.
        context = mcontext;
    }

    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView attaches each row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_list, viewGroup, false);
        return new VersionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VersionViewHolder holder, final int position) {

        holder.itemName.setText(productList.get(position).getProduct_name());
        String bp = productList.get(position).getUnit_bp();
        // The buying price string is parsed as a double, so "120" or "120.50" both format through
        // Money.shillings; an empty or non-numeric value throws NumberFormatException and the bind
        // fails.
        String BPCostString= Money.shillings(BigDecimal.valueOf(Double.parseDouble(bp))).toString();
        holder.itembp.setText(BPCostString);
        holder.changeQty.setText(productList.get(position).getQuantity() + " Available");
        holder.favorite_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken at tap time, not from the bind, so a row moved by a drag
                // still sends its own stock_id.
                addToWishlist(holder, holder.getAdapterPosition());
            }
        });
        // Reset to the grey outline on every bind: a recycled holder may still show the red heart
        // of its last product until the fetch below answers.
        holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_outline_grey));
        // Sends one wishlist request per bind, so scrolling through many rows sends many requests.
        fetchWishlist(holder, position);
        holder.itemDesc.setText(productList.get(position).getProduct_description());
        String vatRate = productList.get(position).getVat();
        String amount = productList.get(position).getUnit_cost();
        // The cast to double comes before the division; without it 16 / 116 would be integer
        // division and give 0. Both strings must hold whole numbers. Example: vat "16" and
        // unit_cost "1160" give 16 / 116 × 1160 = 160.0.
        double vat = ((double) Integer.parseInt(vatRate) / 116) * (Integer.parseInt(amount));

        // The same unit_cost string read as a double, so a price that the integer parse above
        // accepts always parses here too.
        double selling_price = Double.parseDouble(amount);

        String costString = (Money.shillings(BigDecimal.valueOf(selling_price)).toString()+"  ");

        String vatCostString = (Money.shillings(BigDecimal.valueOf(vat)).toString()+"  ");

        holder.itemCost.setText(costString, TextView.BufferType.SPANNABLE);
        holder.txtSKUName.setText(productList.get(position).getSku_name());
        holder.txtSupplierCode.setText("Sold by " + productList.get(position).getSupplier_code());
        holder.txtVat.setText("VAT " + vatCostString);
        // getAverage() goes through string concatenation so it reaches Float.parseFloat as text; a
        // value that does not read as a float throws.
        holder.ratingBar.setRating(Float.parseFloat("" + productList.get(position).getAverage()));
        holder.txtReviews.setText("" + productList.get(position).getReviews() + " Reviews");
        holder.txtSetPrice.setVisibility(View.VISIBLE);

        // Reviews must be a whole number; the label is only switched on for 10 or more, and this
        // bind never switches it off.
        if (Integer.parseInt(productList.get(position).getReviews()) >= 10)
        {
            holder.txtReviews.setVisibility(View.VISIBLE);
        }

        // The tile builder is recreated each bind with a border of 4 and corner radius 10.
        mDrawableBuilder =
                TextDrawable.builder()
                        .beginConfig()
                        .withBorder(4)
                        .endConfig()
                        .roundRect(10);
        // The tile shows the name's first character in a colour taken from the full name, so one
        // name always gets one colour; an empty name throws StringIndexOutOfBoundsException here.
        drawable = mDrawableBuilder.build(String.valueOf(productList.get(position).getProduct_name().charAt(0)), mColorGenerator.getColor(productList.get(position).getProduct_name()));
        ImageUrl = productList.get(position).getImageURL();

        width = holder.txtSetPrice.getWidth();
        height = holder.txtSetPrice.getHeight();
       // The letter tile stands in while the image loads and also if it fails, so each row shows
       // at least its initial.
       Glide.with(context).load(ImageUrl).placeholder(drawable).error(drawable).animate(R.anim.base_slide_right_in).centerCrop().into(holder.imagView);

        // Rows whose trimmed stock_id matches a cart entry show that entry's count and the remove
        // button (hidden first: the holder may have shown a product in the cart). Every matching
        // entry is applied in turn.
        holder.quanitity.setVisibility(View.GONE);
        holder.removeItem.setVisibility(View.GONE);
        if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().size() > 0) {
            for (int i = 0; i < GlobaDataHolder.getGlobaDataHolder().getShoppingList().size(); i++) {
                // Ids are trimmed on both sides, so "A12 " in the cart matches "A12" in the list.
                if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())) {
                    holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getQuantity());
                    holder.quanitity.setVisibility(View.VISIBLE);
                    holder.removeItem.setVisibility(View.VISIBLE);
                    holder.removeItem.setClickable(true);
                    holder.addItemtocart.setClickable(true);
                    holder.addItemtocart.setText("+");
                    try {

                        // Any exception from restyling is printed and skipped; the count and
                        // remove button are already visible by then.
                        holder.addItemtocart.setBackground(context.getResources().getDrawable(R.drawable.round_text_remove_item));
                        holder.addItemtocart.setHeight(100);
                        holder.removeItem.setWidth(100);
                        holder.removeItem.setHeight(100);

                    } catch (Exception xp) {
                        xp.printStackTrace();
                    }
                }
            }
        }
        // findViewById on changebptxt with its own id returns that same view, so the listener goes
        // on the buying-price label.
        holder.changebptxt.findViewById(R.id.change_stock_bp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag

                // The dialog and the timer below share data only through Common's static fields:
                // activebp is set before show and activeproduct after, and the timer later reads
                // activebp back.
                Common.activebp = productList.get(position).getUnit_bp();
                final OpenUpdateBpDialog oubp = new OpenUpdateBpDialog();
                // The dialog needs MainActivity's support fragment manager, one more reason the
                // context must be that activity.
                oubp.show(getContext().getSupportFragmentManager(), "Update New BP");
                Common.activeproduct=productList.get(position).getStock_id();
                final Product tapped = productList.get(position);
                // java.util.Timer runs the task on its own background thread, so the list change
                // and redraw go through zzip.runOnUiThread. Once the dialog has closed (checked
                // every 5 seconds), whatever Common.activebp holds then is written into the
                // product of the row that was tapped.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zzip.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                if (oubp.isAdded()) return; // still being filled in: the next tick tries again
                                // Runnable has no cancel(), so this is the enclosing TimerTask's
                                // cancel(); it stops later ticks so the value is written only
                                // once.
                                cancel();
                                tapped.setUnit_bp(Common.activebp);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }, 5000, 5000);
            }
        });

        // The add_item view is txtSetPrice itself, so this is the selling-price editor.
        holder.txtSetPrice.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag
                // Seeds Common.activeprice with the current selling price; if the dialog closes
                // without changing it, the same value is written back.
                Common.activeprice = productList.get(position).getUnit_cost();
                final OpenUpdatePriceDialog ouprice = new OpenUpdatePriceDialog();
                ouprice.show(getContext().getSupportFragmentManager(), "Update New Price");
                Common.activeproduct=productList.get(position).getStock_id();
                final Product tapped = productList.get(position);
                // Once the price dialog has closed (checked every 7 seconds, however long the user
                // takes), Common.activeprice is copied into the product of the row that was
                // tapped, and all rows are redrawn.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zzip.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                if (ouprice.isAdded()) return; // still being filled in: the next tick tries again
                                cancel();
                                // Writing to tapped, not to productList.get(position), keeps the
                                // update on the right product even if rows are dragged while the
                                // dialog is open.
                                tapped.setUnit_cost(Common.activeprice);
                                notifyDataSetChanged();
                                ouprice.dismiss(); // already closed by the user: nothing more happens
                            }
                        });
                    }
                }, 7000, 7000);
                // Add-to-cart is switched on as soon as the dialog opens, not when the new price
                // arrives.
                holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(true);
            }
        });

        holder.txtSetQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag
                // Common.activequantity starts at the row's stock count, which the timer copies
                // back unchanged if the dialog leaves it alone.
                Common.activequantity = productList.get(position).getQuantity();
                final OpenUpdateQtyDialog ouqty = new OpenUpdateQtyDialog();
                ouqty.show(getContext().getSupportFragmentManager(), "Update New Quantity");
                Common.activeproduct=productList.get(position).getStock_id();
                final Product tapped = productList.get(position);
                // Once the dialog has closed (checked every 5 seconds), Common.activequantity is
                // copied into the quantity of the product of the row that was tapped, and all rows
                // are redrawn.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zzip.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                if (ouqty.isAdded()) return; // still being filled in: the next tick tries again
                                cancel();
                                tapped.setQuantity(Common.activequantity);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }, 5000, 5000);
            }
        });

        // Add-to-cart: one tap puts the product in the cart with count 1, or raises the count of
        // its existing cart entry by one, and adds one unit price to the checkout total.
        holder.addItemtocart.findViewById(R.id.add_item_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag

                // Switched off while the tap is handled so a quick second tap is ignored; both
                // branches below switch it back on.
                holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(false);
                // unit_cost must be a whole number here; "0" means no selling price has been set,
                // and a string with decimals throws before either branch runs.
                int setprice = Integer.parseInt(productList.get(position).getUnit_cost());

                if (setprice == 0)
                {

                    // A modal notice that cannot be dismissed by tapping outside; its OK button
                    // only closes it, and nothing goes into the cart.
                    new MaterialDialog.Builder(getContext())
                            .title("SELLING PRICE")
                            .backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
                            .contentColor(getContext().getResources().getColor(R.color.white))
                            .titleColor(getContext().getResources().getColor(R.color.white))
                            .positiveColor(getContext().getResources().getColor(R.color.white))
                            .negativeColor(getContext().getResources().getColor(R.color.white)).content("Please set the selling price for this product. This will enable you to get the correct report.")
                            .cancelable(false)
                            .positiveText("ok")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            }).show();

                    holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(true);
                }

                else
                {
                    Product tempObj = null;
                    int indexOfTempInShopingList = -1;
                    // A copy is taken so that a new cart entry is a separate object; its quantity
                    // can then hold the cart count while the row's product keeps the stock count.
                    tempObj = productList.get(position).copy();
                    Log.e("Before", "" + indexOfTempInShopingList);
                    try {
                        // The loop does not stop early, so if the cart holds the same stock_id
                        // twice the last match is the one updated.
                        for (int i = 0; i < GlobaDataHolder.getGlobaDataHolder().getShoppingList().size(); i++) {
                            if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())) {
                                indexOfTempInShopingList = i;
                            }

                        }
                    } catch (Exception xep) {
                        xep.printStackTrace();
                    }
                    Log.e("After", "" + indexOfTempInShopingList);
                    if (indexOfTempInShopingList >= 0) {

                        // The new count is built from the text on screen, not from the cart entry:
                        // "2" shown becomes "3" in the cart. Zero or less resets it to 1, and a
                        // non-numeric text throws.
                        if (Integer.valueOf(holder.quanitity.getText().toString()) > 0) {
                            GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(Integer.valueOf(holder.quanitity.getText().toString()) + 1));
                        } else GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(1));
                        // Long.valueOf needs a whole-number string, which holds since the Integer
                        // parse above already passed.
                        getContext().updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())), true);
                        holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity());
                        holder.quanitity.setVisibility(View.VISIBLE);
                        holder.removeItem.setVisibility(View.VISIBLE);
                        try {
                            holder.removeItem.setWidth(100);
                            holder.removeItem.setHeight(100);

                        } catch (Exception xp) {
                            xp.printStackTrace();
                        }
                        // Both branches count the tap as one more item, whether the product was
                        // new to the cart or not.
                        getContext().updateItemCount(true);
                    } else {
                        getContext().updateItemCount(true);
                        // tempObj is a copy of the Product held in productList: after this line its
                        // quantity field holds the cart count, and the row's own quantity (the stock
                        // available) is left as it is.
                        tempObj.setQuantity(String.valueOf(1));

                        holder.quanitity.setText(tempObj.getQuantity());
                        // The copy, not the list's own Product, is what the cart holds.
                        GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(tempObj);
                        getContext().updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())), true);
                        holder.quanitity.setVisibility(View.VISIBLE);

                        holder.removeItem.setVisibility(View.VISIBLE);
                        try {
                            holder.removeItem.setWidth(100);
                            holder.removeItem.setHeight(100);

                        } catch (Exception xp) {
                            xp.printStackTrace();
                        }
                    }
                    // Vibrates once for every unit added, on both the new and the existing path.
                    Utils.vibrate(getContext());
                    holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(true);
                }
            }
        });

        holder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag

                Product tempObj = productList.get(position);
                int indexOfTempInShopingList = -1;

                //check if item exsists in the cart
                try {
                    // Same trimmed-id search as add-to-cart; the last matching cart entry wins.
                    for (int i = 0; i < GlobaDataHolder.getGlobaDataHolder().getShoppingList().size(); i++) {
                        if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())) {

                            indexOfTempInShopingList = i;

                        }

                    }
                } catch (Exception xep) {
                    xep.printStackTrace();
                }

                //remove item from cart and decrement amount
                if (indexOfTempInShopingList >= 0) {
                    // A count already at 0 is left alone, so the total never goes below what was
                    // added.
                    if (!(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) == 0)) {

                        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) - 1));
                        // Takes one unit price off the checkout total for each unit removed,
                        // mirroring the add path.
                        getContext().updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())), false);

                        holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity());
                        Utils.vibrate(getContext());
                        getContext().updateItemCount(false);
                        Toast.makeText(context,"Before removed "+holder.changeQty.getText(),Toast.LENGTH_LONG).show();
                        // The availability label is saved before the cart entry may be removed and
                        // is set back afterwards.
                        String correctlabel = ""+holder.changeQty.getText();

                        // Reaching 0 takes the entry out of the cart entirely rather than leaving
                        // a zero-count line.
                        if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) == 0) {

                            GlobaDataHolder.getGlobaDataHolder().getShoppingList().remove(indexOfTempInShopingList);
                            notifyDataSetChanged(); // with cartStatus true that was this adapter's list
                            holder.quanitity.setVisibility(View.GONE);
                            holder.removeItem.setVisibility(View.GONE);
                            holder.changeQty.setText(""+correctlabel);
                        }
                    }
                } else
                    holder.changeQty.setText(productList.get(position).getQuantity() + " Available");
            }
        });
    }

    /**
     * Posts retailer_id, stock_id and access_token to wishlist/add and paints the heart from the
     * reply: code "1" turns it red and names the product in a toast, any other code leaves it grey
     * and shows the server's message. Network errors are ignored and the heart keeps its current
     * state.
     */
    public void addToWishlist(final VersionViewHolder holder, final int position) {
        // prefManager is replaced on every call; getParams reads it when Volley builds the body,
        // which the next call's replacement does not affect, since both read the same stored
        // preferences.
        prefManager = new PrefManager(context);
        StringRequest postReq = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "wishlist/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP", "ADD WISHLIST" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply lacking code or message throws JSONException, which is printed, and
                    // the heart stays unchanged.
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");

                    if (code.equals("1")) {
                        holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_red));
                        Toast.makeText(context, productList.get(position).getProduct_name() + " added to wishlist", Toast.LENGTH_LONG).show();
                    } else {
                        holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_outline_grey));
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("retailer_id", "" + prefManager.getUserID());
                // The stock_id is read when Volley builds the request body, not at call time, so
                // it follows whatever productList holds at that index then.
                params.put("stock_id", productList.get(position).getStock_id());
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };
        // Each call uses the app's one RequestQueue.
        RequestQueue requestQueue = Common.getRequestQueue(context);
        // 250 × 1000 = 250000 ms timeout with 0 retries, so each request is tried once and may
        // wait a little over four minutes.
        postReq.setRetryPolicy(new DefaultRetryPolicy(250 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postReq);

    }

    /**
     * Fetches the retailer's whole wishlist and turns this row's heart red if any entry carries
     * the row's stock_id; no match, an empty array or an error leaves the grey outline set in the
     * bind.
     */
    public void fetchWishlist(final VersionViewHolder holder, final int position) {
        prefManager = new PrefManager(context);
        StringRequest postReq = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "wishlist/mywishlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP", "FETCH WISHLIST" + response);
                try {
                    // The reply must be a JSON array; a JSON object or plain text throws
                    // JSONException here, which is printed and ignored.
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {

                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            // Stock ids are compared here without trimming, unlike the cart
                            // lookups.
                            // A holder rebound since then shows another product: its own answer
                            // marks it.
                            if (holder.getAdapterPosition() == position && productList.get(position).getStock_id().equals(jsonObject.getString("stock_id"))) {
                                holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_red));
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("retailer_id", "" + prefManager.getUserID());
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(context);
        // Same single-attempt, 250-second policy as the add request.
        postReq.setRetryPolicy(new DefaultRetryPolicy(250 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postReq);
    }

    private MainActivity getContext() {
        return ((MainActivity) context);
    }

    @Override
    public int getItemCount() {
        // The null check covers a null list handed to filterList or the constructor, showing no
        // rows instead of throwing.
        return (null != productList ? productList.size() : 0);
    }

    /**
     * Must be called before any row is tapped: the holder's click handler calls clickListener
     * without a null check.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    @Override
    public void onItemDismiss(int position) {


        // With cartStatus true this list is the cart itself, so a swipe also takes the product out
        // of the cart.
        productList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Swapping neighbour by neighbour shifts the rows in between by one and keeps their order.
        // Example: [a,b,c,d] moved from 1 to 3 swaps (1,2) then (2,3), giving [a,c,d,b].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(productList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(productList, i, i - 1);
            }
        }
        // One move notification matches the one-step shift above, so RecyclerView can animate it
        // instead of redrawing all rows.
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Looks up every row view once when the holder is created, so binds reuse the references
     * instead of searching the layout again.
     */
    class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView itemName;
        protected TextView changeQty;
        protected  TextView itemDesc;
        protected  TextView txtSKUName;
        protected TextView txtSupplierCode;
        protected TextView itemCost;
        protected TextView txtVat;
        protected TextView txtSetQuantity;
        protected TextView quanitity;
        protected ImageView imagView;
        protected  ImageView favorite_icon;
        protected  TextView txtSetPrice;
        protected TextView itembp;
        protected TextView changebptxt;
        protected  TextView addItemtocart,removeItem;
        protected TextView availability;

        private TextView txtReviews;
        private RatingBar ratingBar;

        public VersionViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.item_name);

            changeQty = (TextView) itemView.findViewById(R.id.change_qty);
            itembp = (TextView) itemView.findViewById(R.id.txtItem_bp);
            itemDesc = (TextView) itemView.findViewById(R.id.item_short_desc);
            txtSKUName = (TextView)itemView.findViewById(R.id.txtSKUName);
            txtSupplierCode = (TextView) itemView.findViewById(R.id.txtSupplierCode);
            itemCost = (TextView) itemView.findViewById(R.id.item_price);

            txtVat = (TextView)itemView.findViewById(R.id.txtVat);
            txtSetQuantity = (TextView) itemView.findViewById(R.id.change_stock_details);


            quanitity = (TextView) itemView.findViewById(R.id.iteam_amount);

            itemName.setSelected(true);
            imagView = (ImageView) itemView.findViewById(R.id.product_thumb);
            favorite_icon = (ImageView) itemView.findViewById(R.id.favorite_icon);

            txtSetPrice = (TextView) itemView.findViewById(R.id.add_item);
            changebptxt = (TextView) itemView.findViewById(R.id.change_stock_bp);
            addItemtocart = (TextView) itemView.findViewById(R.id.add_item_to_cart);
            removeItem = (TextView) itemView.findViewById(R.id.remove_item_cart);

            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar1);
            txtReviews = (TextView) itemView.findViewById(R.id.txtReviews);
            // The whole row forwards taps to the registered OnItemClickListener, separate from the
            // per-button listeners set in the bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition() gives the holder's position in the list as RecyclerView sees it, so
            // the listener receives an index into productList.
            clickListener.onItemClick(v, getPosition());
        }
    }

    /** The product the row at this position shows (the filtered list's, after a search). */
    public Product getItem(int position) {
        return productList.get(position);
    }

    /**
     * Redraws every row, used when the list object or several products have changed at once.
     */
    public void callnotify() {
        notifyDataSetChanged();
    }

    public void filterList(List<Product> filterdNames) {
        Log.e("RESP", "Filtered names " + filterdNames);
        // The list reference is taken over, not copied, so later swipes and drags change the
        // caller's filtered list; productList is not restored here after a search.
        this.productList = filterdNames;
        callnotify();

    }
}
