/*
 * Binds Product rows for a RecyclerView. The rows come either from a list handed in or from the
 * shopping list in GlobaDataHolder, and each row can edit its buying price, selling price and
 * stock quantity, add to or take from the cart, and mark a wishlist entry. An edit copies the
 * row's value into a static field on Common and shows a dialog. A Timer then polls until that
 * dialog is no longer added, writes the Common value back into the tapped Product and refreshes
 * the list. Cart taps change the GlobaDataHolder shopping list in place and report totals and item
 * counts to the hosting MainActivity, which the given Context must be. Wishlist state comes from
 * Volley POST requests whose answers repaint each row's heart icon, and drag and swipe reach the
 * list through onItemMove and onItemDismiss.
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

/**
 * Every listener below looks up its Product in productList at tap time through the holder's
 * adapter position, so reordering or replacing the list has to go through this adapter's own
 * methods to keep positions and notifications in step.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.VersionViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Rebuilt on every bind. It makes the letter tile that Glide shows while an image loads and
     * when loading fails.
     */
    private com.galdenor.dukacare.TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Holds only the tile of the most recently bound row. Glide receives it during that same bind.
     */
    private com.galdenor.dukacare.TextDrawable drawable;
    /**
     * Picks the tile colour from the product name on each bind.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * In cart mode this is the same List object as the GlobaDataHolder shopping list, so adding to
     * or removing from the cart also changes what this adapter shows.
     */
    private List<Product> productList = new ArrayList<>();
    private Context context;
    /**
     * Overwritten on each bind with that row's image URL, so between binds it holds only the last
     * row's.
     */
    private String ImageUrl;
    private int width = 0, height = 0;
    /**
     * Stays null until SetOnItemClickListener is called. VersionViewHolder.onClick dereferences
     * it, so it has to be set before any row is tapped.
     */
    private OnItemClickListener clickListener;
    /**
     * Replaced with a new PrefManager at the start of each wishlist request. The request's
     * getParams reads it when Volley builds the body.
     */
    private PrefManager prefManager;

    /**
     * With isCartlist true, _productList is ignored and the adapter shows the shared shopping list
     * itself, not a copy. Otherwise it keeps the list reference it was given.
     */
    public ProductListAdapter(List<Product> _productList, Context context, boolean isCartlist) {
        if (isCartlist) {
            productList = GlobaDataHolder.getGlobaDataHolder().getShoppingList();
        } else {
            productList = _productList;
        }
        this.context = context;
    }

    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row view itself. The parent
        // is still passed so the layout params from item_product_list apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_list, viewGroup, false);
        return new VersionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VersionViewHolder holder, final int position) {
        holder.itemName.setText(productList.get(position).getProduct_name());

        // The buying price is stored as a string. Double.parseDouble throws NumberFormatException
        // on a non-numeric value, which ends the bind for this row.
        String bp = productList.get(position).getUnit_bp();
        String BPCostString = Money.shillings(BigDecimal.valueOf(Double.parseDouble(bp))).toString();
        holder.itembp.setText(BPCostString);

        // Shows the product's own stock quantity. The cart count is shown separately in
        // holder.quanitity.
        holder.changeQty.setText(productList.get(position).getQuantity() + " Available");

        holder.favorite_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the heart is tapped, not captured at bind, so a row
                // that has moved since binding still adds its current product.
                addToWishlist(holder, holder.getAdapterPosition());
            }
        });
        // Every bind sends one wishlist request for the whole wishlist and marks only this row,
        // which starts grey (the holder may have shown a wishlisted product).
        holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_outline_grey));
        fetchWishlist(holder, position);

        holder.itemDesc.setText(productList.get(position).getProduct_description());
        String vatRate = productList.get(position).getVat();
        String amount = productList.get(position).getUnit_cost();
        // VAT is taken as already included in the price at a 16-based rate over 116. For vat "16"
        // and unit cost "116": 16 / 116 * 116 = 16.0. Both strings go through Integer.parseInt, so
        // a decimal cost such as "99.5" throws here.
        double vatAmount = ((double) Integer.parseInt(vatRate) / 116) * Integer.parseInt(amount);

        // The same unit cost is parsed again as a double for display, so the price text is not
        // limited to whole numbers.
        double sellingPrice = Double.parseDouble(amount);
        String sellCostString = Money.shillings(BigDecimal.valueOf(sellingPrice)).toString() + "  ";

        String vatCostString = Money.shillings(BigDecimal.valueOf(vatAmount)).toString() + "  ";

        // BufferType.SPANNABLE lets spans be applied to the price text later without resetting it.
        holder.itemCost.setText(sellCostString, TextView.BufferType.SPANNABLE);

        holder.txtSKUName.setText(productList.get(position).getSku_name());
        holder.txtSupplierCode.setText("Sold by " + productList.get(position).getSupplier_code());
        holder.txtVat.setText("VAT " + vatCostString);

        // The average is concatenated with "" before parsing, so a numeric or a string getter both
        // end up as text. A value that is not a float throws NumberFormatException.
        holder.ratingBar.setRating(Float.parseFloat("" + productList.get(position).getAverage()));
        holder.txtReviews.setText("" + productList.get(position).getReviews() + " Reviews");
        holder.txtSetPrice.setVisibility(View.VISIBLE);

        // The review count is shown only at 10 or more, for example "12" but not "9". A
        // non-integer count throws here.
        if (Integer.parseInt(productList.get(position).getReviews()) >= 10) {
            holder.txtReviews.setVisibility(View.VISIBLE);
        }

        // A rounded-rectangle tile with a 4-unit border and corner radius 10. It is built fresh on
        // each bind.
        mDrawableBuilder = com.galdenor.dukacare.TextDrawable.builder().beginConfig().withBorder(4)
                .endConfig().roundRect(10);

        // The tile shows the first character of the product name, so an empty name throws
        // StringIndexOutOfBoundsException.
        drawable = mDrawableBuilder.build(String.valueOf(productList.get(position).getProduct_name().charAt(0)), mColorGenerator.getColor(productList.get(position).getProduct_name()));
        ImageUrl = productList.get(position).getImageURL();
        width = holder.txtSetPrice.getWidth();
        height = holder.txtSetPrice.getHeight();

        // The letter tile serves as both placeholder and error image, so a row without a reachable
        // image still shows its initial.
        Glide.with(context)
                .load(ImageUrl).placeholder(drawable).error(drawable)
                .animate(R.anim.base_slide_right_in)
                .centerCrop()
                .into(holder.imagView);

        // Show the cart quantity if this product is already in the shopping list
        holder.quanitity.setVisibility(View.GONE);
        holder.removeItem.setVisibility(View.GONE);
        // With an empty cart the loop is skipped and the row keeps the hidden count and remove
        // button set just above.
        if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().size() > 0) {
            // The cart is searched by trimmed stock id. A matching row shows the cart quantity and
            // a "+" button; a row with no match has them hidden, as the lines above left them.
            for (int i = 0; i < GlobaDataHolder.getGlobaDataHolder().getShoppingList().size(); ++i) {
                // Both stock ids are trimmed before comparing, so " A12" and "A12 " count as the
                // same product.
                if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())) {
                    holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getQuantity());
                    holder.quanitity.setVisibility(View.VISIBLE);
                    holder.removeItem.setVisibility(View.VISIBLE);
                    holder.removeItem.setClickable(true);
                    holder.addItemtocart.setClickable(true);

                    // In a row already in the cart, the add button becomes "+" with the round
                    // background. The three size calls that follow are in pixels.
                    holder.addItemtocart.setText("+");
                    try {
                        holder.addItemtocart.setBackground(context.getResources().getDrawable(R.drawable.round_text_remove_item));
                        holder.addItemtocart.setHeight(100);
                        holder.removeItem.setWidth(100);
                        holder.removeItem.setHeight(100);
                    } catch (Exception xp) {
                        // Any failure while restyling is only printed, and the rest of the bind
                        // goes on.
                        xp.printStackTrace();
                    }
                }
            }
        }

        holder.changebptxt.findViewById(R.id.change_stock_bp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag
                // Seeds Common.activebp with the row's current buying price. If the dialog leaves
                // it unchanged, the timer later writes back the same value.
                Common.activebp = productList.get(position).getUnit_bp();
                OpenUpdateBpDialog oubp = new OpenUpdateBpDialog();
                // show() only queues the fragment transaction, so the dialog is not added yet when
                // the next lines run.
                oubp.show(getContext().getSupportFragmentManager(), "Update New BP");

                // Common.activeproduct holds one stock id at a time. A later tap on any edit
                // button overwrites it.
                Common.activeproduct = productList.get(position).getStock_id();
                final Product tapped = productList.get(position);
                // Apply the value entered in the dialog after a delay, once the dialog has closed
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Each tick runs on the Timer's thread, so the check and the write are
                        // passed as a Runnable to zzip.runOnUiThread instead of touching views
                        // there.
                        zzip.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (oubp.isAdded()) return; // still being filled in: the next tick tries again
                                // cancel() resolves to the enclosing TimerTask, since Runnable has
                                // none. Only this task's later ticks stop, and the first tick
                                // comes 5000 ms after the tap.
                                cancel();
                                // The write goes to the tapped product, whichever row shows it now.
                                tapped.setUnit_bp(Common.activebp);
                                // A full refresh, because the tapped product may now be shown by a
                                // different row than the one tapped.
                                notifyDataSetChanged();
                            }
                        });
                    }
                }, 5000L, 5000L);
            }
        });

        holder.txtSetPrice.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag
                // Seeds Common.activeprice with the current selling price, which is read back once
                // the dialog is gone.
                Common.activeprice = productList.get(position).getUnit_cost();
                final OpenUpdatePriceDialog ouprice = new OpenUpdatePriceDialog();
                ouprice.show(getContext().getSupportFragmentManager(), "Update New Price");

                // The stock id goes into the shared Common.activeproduct, as with the buying-price
                // dialog.
                Common.activeproduct = productList.get(position).getStock_id();
                final Product tapped = productList.get(position);
                // Same pattern as the buying-price timer, but with a 7000 ms delay. The price
                // dialog stays open while the price is entered; the row takes it after it closes.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zzip.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (ouprice.isAdded()) return; // still being filled in: the next tick tries again
                                cancel();
                                // Writes the new selling price into the Product object captured at
                                // tap time, not into whatever sits at that position now.
                                tapped.setUnit_cost(Common.activeprice);
                                notifyDataSetChanged();
                                ouprice.dismiss(); // already closed by the user: nothing more happens
                            }
                        });


                    }
                }, 7000L, 7000L);

                // Re-enables the add-to-cart button as soon as the price dialog is shown, without
                // waiting for the price to be written back.
                holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(true);


            }
        });

        holder.txtSetQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag
                // Common.activequantity starts as the stock quantity shown in this row, so an
                // unchanged dialog writes back the same value.
                Common.activequantity = productList.get(position).getQuantity();
                final OpenUpdateQtyDialog ouqty = new OpenUpdateQtyDialog();
                ouqty.show(getContext().getSupportFragmentManager(), "Update New Quantity");

                Common.activeproduct = productList.get(position).getStock_id();
                final Product tapped = productList.get(position);
                // Writes Common.activequantity back into the tapped product once the dialog has
                // closed (checked every 5000 ms). If the dialog set nothing, the row keeps the
                // quantity copied just before the dialog opened.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zzip.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (ouqty.isAdded()) return; // still being filled in: the next tick tries again
                                cancel();
                                // Only the tapped product's stock quantity changes. Cart entries
                                // are separate copies and keep their own counts.
                                tapped.setQuantity(Common.activequantity);
                                notifyDataSetChanged();
                            }
                        });


                    }
                }, 5000L, 5000L);
            }
        });

        holder.addItemtocart.findViewById(R.id.add_item_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag
                // The button stays disabled while this tap is handled. Both branches below
                // re-enable it before returning.
                holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(false);
                // A selling price of exactly 0 blocks adding to the cart. Integer.parseInt
                // requires a whole-number price string, so "120" works and "120.5" throws.
                int setprice = Integer.parseInt(productList.get(position).getUnit_cost());
                if (setprice == 0) {
                    // A non-cancelable notice whose only button just closes it. Nothing is added
                    // to the cart on this path.
                    new MaterialDialog.Builder(getContext())
                            .title("SELLING PRICE")
                            .backgroundColor(getContext().getResources().getColor(R.color.colorPrimary))
                            .contentColor(getContext().getResources().getColor(R.color.white))
                            .titleColor(getContext().getResources().getColor(R.color.white))
                            .positiveColor(getContext().getResources().getColor(R.color.white))
                            .negativeColor(getContext().getResources().getColor(R.color.white))
                            .content("Please set the selling price for this product. This will enable you to get the correct report.")
                            .cancelable(false)
                            .positiveText("ok")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();
                    holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(true);
                } else {


                    // tempObj is a copy of the row's Product: its quantity below is the cart's count,
                    // and the row's own quantity (the stock available) stays as it is.
                    Product tempObj = productList.get(position).copy();
                    // -1 means the product is not in the cart. A match replaces it with the cart
                    // index.
                    int indexOfTempInShopingList = -1;

                    Log.e("Before", "" + indexOfTempInShopingList);
                    try {
                        // The loop never breaks, so with duplicate stock ids the last match wins:
                        // matches at 1 and 3 give 3. An exception part-way keeps whatever was
                        // found so far.
                        for (int i = 0; i < GlobaDataHolder.getGlobaDataHolder().getShoppingList().size(); ++i) {
                            if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())) {
                                indexOfTempInShopingList = i;
                            }
                        }
                    } catch (Exception xep) {
                        xep.printStackTrace();
                    }
                    Log.e("After", "" + indexOfTempInShopingList);

                    if (indexOfTempInShopingList >= 0) { //Product already in shopping list

                        // The new count comes from the row's visible text, not from the cart
                        // entry: "2" becomes "3", and "0" becomes "1". Text that is not an integer
                        // throws NumberFormatException.
                        if (Integer.valueOf(holder.quanitity.getText().toString()) > 0) {
                            GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(Integer.valueOf(holder.quanitity.getText().toString()) + 1));
                        } else {
                            GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(1));
                        }

                        // Adds one unit's cost to the checkout total. Long.valueOf needs a
                        // whole-number cost string, so for "250" the total rises by 250.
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
                        // Each tap adds one to the item count, the same as for a new entry below.
                        getContext().updateItemCount(true);


                    } else { //Product not in shopping list add it.
                        // A new cart entry starts at quantity 1 and is appended to the shared
                        // shopping list. In cart mode that list is also this adapter's
                        // productList.
                        getContext().updateItemCount(true);
                        tempObj.setQuantity(String.valueOf(1));
                        holder.quanitity.setText(tempObj.getQuantity());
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
                    // Vibrates only after a successful add. The zero-price path returns earlier
                    // without it.
                    Utils.vibrate(getContext());
                    holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(true);
                }
            }
        });

        holder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition(); // the row's product now, also after a drag
                // Looks up the row's product by its current adapter position at tap time.
                Product tempObj = productList.get(position);
                int indexOfTempInShopingList = -1;
                try {
                    // Same last-match search as for adding. Trimmed stock ids are compared, and -1
                    // means the product is not in the cart.
                    for (int i = 0; i < GlobaDataHolder.getGlobaDataHolder().getShoppingList().size(); ++i) {
                        if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())) {
                            indexOfTempInShopingList = i;
                        }
                    }
                } catch (Exception xep) {
                    xep.printStackTrace();
                }
                if (indexOfTempInShopingList >= 0) { // Product exists

                    // Decrements only from a non-zero count. For a cart entry at "1" this gives
                    // "0", which removes the entry below and hides the count and remove button.
                    if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) != 0) {
                        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) - 1));
                        // Subtracts one unit's cost from the checkout total and one from the item
                        // count for each unit taken off.
                        getContext().updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())), false);
                        holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity());
                        Utils.vibrate(getContext());
                        getContext().updateItemCount(false);
                        Toast.makeText(context, "Before removed " + holder.changeQty.getText(), Toast.LENGTH_LONG).show();
                        String correctlabel = holder.changeQty.getText() + "";
                        // At zero the entry is removed by its index in the shopping list.
                        // notifyDataSetChanged runs before the views are hidden, and the holder is
                        // still hidden directly in the same pass.
                        if (Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) == 0) {
                            GlobaDataHolder.getGlobaDataHolder().getShoppingList().remove(indexOfTempInShopingList);
                            notifyDataSetChanged(); // in cart mode that was this adapter's list
                            holder.quanitity.setVisibility(View.GONE);
                            holder.removeItem.setVisibility(View.GONE);
                            // Puts back the availability text saved just before the removal.
                            holder.changeQty.setText(correctlabel + "");
                        }

                    }

                } else { //Product could not be found.
                    // For a product not in the cart, the tap only resets the availability label
                    // from the product's stock quantity.
                    holder.changeQty.setText(productList.get(position).getQuantity() + " Available");
                }

            }
        });

    }

    /**
     * Sends a POST to wishlist/add for the product at position and repaints this holder's heart
     * from the JSON answer. Results arrive later, on Volley's delivery.
     */
    public void addToWishlist(final VersionViewHolder holder, final int position) {

        prefManager = new PrefManager(context);

        // The URL is BaseUrl.getBaseUrl2() plus "wishlist/add". The body is the form parameters
        // built in getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "wishlist/add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP", "ADD WISHLIST" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // getString throws JSONException if "code" or "message" is missing.
                            // That exception is caught below, and the icon is left as it was.
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");

                            // Only code "1" counts as success and turns the heart red. Any other
                            // code shows grey and puts the server's message in a Toast.
                            if (code.equals("1")) {
                                holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_red));
                                // The name is read from productList at response time, using the
                                // position captured when the heart was tapped.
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
            // Network and server errors are dropped without a message, so the icon keeps its
            // previous drawable.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                // The user id is turned into a string by concatenation, and the product is sent by
                // its stock id together with the access token.
                params.put("retailer_id", "" + prefManager.getUserID());
                params.put("stock_id", productList.get(position).getStock_id());
                params.put("access_token", prefManager.getAccessToken());


                return params;
            }
        };

        // Each call uses the app's one RequestQueue.
        RequestQueue requestQueue = Common.getRequestQueue(context);
        // 250000 ms socket timeout with 0 retries, so each request is sent once and gives up only
        // after that long a wait.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Asks for the user's whole wishlist and turns this holder's heart red if the list holds the
     * stock id of the product at position. It never sets the heart to grey, which the bind does
     * before calling it.
     */
    public void fetchWishlist(final VersionViewHolder holder, final int position) {

        prefManager = new PrefManager(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "wishlist/mywishlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP", "FETCH WISHLIST" + response);
                        try {
                            // The answer has to be a top-level JSON array. Any other shape throws
                            // JSONException, which is caught, and the heart stays grey.
                            JSONArray jsonArray = new JSONArray(response);

                            // An empty array leaves the heart as it is. Otherwise each entry's
                            // "stock_id" is compared exactly, without trimming.
                            if (jsonArray.length() > 0)
                                for (int k = 0; k < jsonArray.length(); k++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    // A holder rebound since then shows another product: its own answer marks it.
                                    if (holder.getAdapterPosition() == position && productList.get(position).getStock_id().equals(jsonObject.getString("stock_id"))) {
                                            holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_red));

                                    }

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
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Only the user id and access token are sent. The server returns the whole list,
                // and the filtering happens in onResponse.
                params.put("retailer_id", "" + prefManager.getUserID());
                params.put("access_token", prefManager.getAccessToken());


                return params;
            }
        };

        // Same queue and the same single-attempt, 250000 ms retry policy as addToWishlist.
        RequestQueue requestQueue = Common.getRequestQueue(context);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Casts the stored Context to MainActivity. Any other Context type throws ClassCastException
     * at the first call, and cart totals, counts and dialogs all depend on that cast.
     */
    private MainActivity getContext() {
        return (MainActivity) context;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, for example after filterList(null).
        return productList == null ? 0 : productList.size();
    }

    /**
     * Stores the one listener that every row's click forwards to. A second call replaces the
     * first.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Removes the swiped row from productList and animates that row away. In cart mode this
     * deletes the entry from the shared shopping list itself.
     */
    @Override
    public void onItemDismiss(int position) {
        productList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Moves one item by swapping neighbours step by step, so the items in between shift by one.
     * Moving 1 to 4 swaps (1,2), (2,3), (3,4), and moving 4 to 1 swaps (4,3), (3,2), (2,1).
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(productList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(productList, i, i - 1);
            }
        }
        // A single move notification covers the whole chain of swaps, so the RecyclerView animates
        // one item moving.
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Receives the tapped row view and its position from VersionViewHolder.onClick.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Caches the row's child views once per inflated view, so binding only sets their content. It
     * is an inner class so its click handler can reach the adapter's clickListener.
     */
    class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView itemName, changeQty, itemDesc, itemCost, txtSetPrice, removeItem, txtSKUName, availability, txtSupplierCode, txtVat, txtSetQuantity, quanitity, addItemtocart, itembp, changebptxt;
        ImageView imagView, favorite_icon;
        private TextView txtReviews;
        private RatingBar ratingBar;

        public VersionViewHolder(View v) {
            super(v);
            itemName = (TextView) v.findViewById(R.id.item_name);
            changeQty = (TextView) v.findViewById(R.id.change_qty);
            itembp = (TextView) v.findViewById(R.id.txtItem_bp);
            itemDesc = (TextView) v.findViewById(R.id.item_short_desc);
            txtSKUName = (TextView) v.findViewById(R.id.txtSKUName);
            txtSupplierCode = (TextView) v.findViewById(R.id.txtSupplierCode);
            itemCost = (TextView) v.findViewById(R.id.item_price);
            txtVat = (TextView) v.findViewById(R.id.txtVat);
            txtSetQuantity = (TextView) v.findViewById(R.id.change_stock_details);
            quanitity = (TextView) v.findViewById(R.id.iteam_amount);
            // Marks the name view as selected from the moment the holder is created.
            itemName.setSelected(true);
            imagView = (ImageView) v.findViewById(R.id.product_thumb);
            favorite_icon = (ImageView) v.findViewById(R.id.favorite_icon);
            txtSetPrice = (TextView) v.findViewById(R.id.add_item);
            changebptxt = (TextView) v.findViewById(R.id.change_stock_bp);
            addItemtocart = (TextView) v.findViewById(R.id.add_item_to_cart);
            removeItem = (TextView) v.findViewById(R.id.remove_item_cart);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar1);
            txtReviews = (TextView) v.findViewById(R.id.txtReviews);

            // A tap on the row anywhere outside its own clickable children goes to this holder's
            // onClick.
            v.setOnClickListener(this);

        }

        // Forwards item clicks to the registered listener
        @Override
        public void onClick(View v) {

            // getPosition gives the holder's position at tap time, which is passed on with the
            // view.
            clickListener.onItemClick(v, getPosition());
        }

    }

    /**
     * Lets outside code force a full redraw after changing shared data, such as the shopping list,
     * behind the adapter's back.
     */
    public void callnotify() {
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference rather than copying it, so the adapter then shows filterdNames
     * directly. In cart mode it stops showing the shopping list from then on.
     */
    public void filterList(List<Product> filterdNames) {
        this.productList = filterdNames;
        notifyDataSetChanged();
    }

}
