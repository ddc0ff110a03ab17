/*
 * Shows a list of products as rows with name, quantity sold, description, SKU, unit cost and VAT,
 * and a letter tile that stands until Glide loads the product image. Built as a cart list, it
 * ignores the list passed in and uses the shared shopping list from GlobaDataHolder, so cart
 * changes and the rows read the same list. Each bind sends a wishlist fetch that may turn the
 * heart red later, and tapping the heart posts an add. The add and remove buttons change
 * quantities in the shared shopping list and the checkout total in MainActivity. Drag and swipe
 * callbacks reorder productList or drop entries from it.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsListAdapter extends RecyclerView.Adapter<OrderDetailsListAdapter.VersionViewHolder> implements ItemTouchHelperAdapter {


    /**
     * Colours the letter tile, keyed by product name.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Rebuilt on every bind before use, so it never holds settings from an earlier row.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    private List<Product> productList = new ArrayList<>();
    private OnItemClickListener clickListener;
    /**
     * This field and ImageUrl are overwritten on each bind and are only read during that same
     * bind.
     */
    private TextDrawable drawable;
    private String ImageUrl;
    /**
     * Replaced on every wishlist request, but the request parameters come from static PrefManager
     * getters, not from this instance.
     */
    private PrefManager prefManager;
    private Context context;




    /**
     * With isCartlist true, _productList is ignored and productList is the shopping list object
     * itself. Adding to or removing from the shopping list therefore also changes what this
     * adapter shows and counts.
     */
    public  OrderDetailsListAdapter(List<Product> _productList, Context context, boolean isCartlist){

        if(isCartlist)
            productList = GlobaDataHolder.getGlobaDataHolder().getShoppingList();
        else
            productList = _productList;

        // Must be a MainActivity, because getContext() casts it and the add and remove handlers
        // call MainActivity methods.
        this.context = context;

    }


    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Passing the parent with attach false gives the row the parent's layout params without
        // adding it twice, since the RecyclerView attaches it itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_product_list1, viewGroup, false);
        return new VersionViewHolder(view);
    }

    /**
     * position is captured as final, so the cart listeners set here act on the index the row had
     * at bind time; the heart acts on the row's current index.
     */
    @Override
    public void onBindViewHolder(final VersionViewHolder holder, final int position) {

        holder.itemName.setText(productList.get(position).getProduct_name());
        holder.changeQty.setText("Quantity Sold: " + productList.get(position).getQuantity());

        holder.favorite_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addToWishlist(holder, holder.getAdapterPosition());
            }
        });


        // Sends one wishlist request each time a row is bound. The heart starts grey and only
        // turns red later, when the response arrives.
        holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_outline_grey));
        fetchWishlist(holder, position);


        holder.itemDesc.setText(productList.get(position).getProduct_description());
        holder.txtSKUName.setText(productList.get(position).getSku_name());
        // Hides the quantity counter, the add-to-cart views and the price editor, so a freshly
        // bound row shows only product details, the heart and, depending on the layout, the remove
        // button.
        holder.quanitity.setVisibility(View.GONE);
        holder.addItemtocart.setVisibility(View.GONE);

        holder.changePrice.setVisibility(View.GONE);
        holder.addItem.setVisibility(View.GONE);


        String vatRate = productList.get(position).getVat();
        String amount = productList.get(position).getUnit_cost();

        // VAT is the whole-number rate as a percent of the whole-number unit cost, for example vat
        // "16" and unit_cost "250" give 0.16 × 250 = 40.0. Both strings go through
        // Integer.parseInt, so a decimal or empty value throws NumberFormatException and the bind
        // fails.
        double vatAmount = ((double)Integer.parseInt(vatRate)/100)*Integer.parseInt(amount);

        String costString, vatCostString;

        // The displayed cost is the bare unit cost, with VAT shown separately; in the example
        // above the row shows 250 as the cost and 40 as the VAT line.
        double sellingPrice = Double.parseDouble(amount);

        costString = Money.shillings(BigDecimal.valueOf(sellingPrice)).toString() + "  ";
        vatCostString = Money.shillings(BigDecimal.valueOf(vatAmount)).toString() + "  ";
        holder.itemCost.setText(costString, TextView.BufferType.SPANNABLE);

        holder.txtVat.setText("VAT " + vatCostString);



            mDrawableBuilder = TextDrawable.builder()
                    .beginConfig()
                    .withBorder(4)
                    .endConfig()
                    .roundRect(10);

        // The tile letter is the first character of the product name, so an empty name throws
        // StringIndexOutOfBoundsException here.
        drawable = mDrawableBuilder.build(String.valueOf(productList.get(position).getProduct_name().charAt(0)), mColorGenerator.getColor(productList.get(position).getProduct_name()));

        ImageUrl = productList.get(position).getImageURL();

        // The letter tile serves as both the placeholder and the error image, so a missing or
        // failing image URL still leaves the tile in place.
        Glide
                .with(context)
                .load(ImageUrl)
                .placeholder(drawable)
                .error(drawable)
                .animate(R.anim.base_slide_right_in)
                .centerCrop()
                .into(holder.imagView);


        // add_item1 is addItem's own id, and findViewById on a view checks that view's id first,
        // so this returns addItem itself.
        holder.addItem.findViewById(R.id.add_item1).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                ((MainActivity) getContext()).updateItemCount(true);
                // Stays -1 when the product is not yet in the shopping list and picks the branch
                // below.
                int indexOfTempInShopingList = -1;
                Product tempObj = productList.get(position);

                // check if shopping list has the item
                try{
                    // A linear scan matching on trimmed stock ids. It keeps the last match, and
                    // any exception, such as a null stock id, is printed and leaves the index at
                    // -1, so the product is then appended as a new entry.
                    for (int i = 0; i < GlobaDataHolder.getGlobaDataHolder().getShoppingList().size(); i++){
                        if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())){
                            indexOfTempInShopingList = i;
                        }
                    }
                }catch(Exception xep){
                    xep.printStackTrace();
                }



                if (indexOfTempInShopingList >= 0){
                    // The new quantity comes from the counter on screen, not the stored one. A
                    // counter reading "2" stores "3", while "0" or less stores "1". Counter text
                    // that is not an integer throws.
                    if(Integer.valueOf(holder.quanitity.getText().toString())  > 0){
                        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(Integer.valueOf(holder.quanitity.getText().toString()) + 1));
                    }
                    else {
                        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(1));
                    }

                    // Adds one unit cost to the checkout total; Long.valueOf requires unit_cost to
                    // be a whole number.
                    MainActivity.updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())), true);
                    holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity());
                    holder.quanitity.setVisibility(View.VISIBLE);
                    holder.removeItem.setVisibility(View.VISIBLE);
                    holder.addItem.setText("+");
                    try{
                        holder.addItem.setBackground(context.getResources().getDrawable(R.drawable.round_text_remove_item));
                        holder.addItem.setHeight(100);


                        holder.removeItem.setWidth(100);
                        holder.removeItem.setHeight(100);

                    }
                    catch (Exception xp){
                        xp.printStackTrace();
                    }


                }else{
                    // tempObj is the same Product object held in productList, so setting its
                    // quantity to 1 also changes what this row's "Quantity Sold" label shows at
                    // the next bind.
                    tempObj.setQuantity(String.valueOf(1));
                    holder.quanitity.setText(tempObj.getQuantity());
                    GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(tempObj);
                    MainActivity.updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())), true);
                    holder.quanitity.setVisibility(View.VISIBLE);



                    holder.removeItem.setVisibility(View.VISIBLE);
                    holder.addItem.setText("+");


                    try{

                        holder.addItem.setBackground(context.getResources().getDrawable(R.drawable.round_text_remove_item));
                        holder.addItem.setHeight(100);

                        holder.removeItem.setWidth(100);
                        holder.removeItem.setHeight(100);
                    }
                    catch (Exception xp){
                        xp.printStackTrace();
                    }
                }

                Utils.vibrate(getContext());

            }
        });




        holder.removeItem.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                // position is the index at bind time. If earlier rows were removed since then, the
                // index can point at a different product or past the end of the list.
                Product product = productList.get(position);

                ((MainActivity) getContext()).updateItemCount(false);


                int indexOfTempInShopingList = -1;
                // check if shopping list has the item first
                try{
                for (int i = 0; i < GlobaDataHolder.getGlobaDataHolder().getShoppingList().size(); i++){
                    if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())){
                        indexOfTempInShopingList = i;
                    }
                }
                }catch(Exception xep){
                    xep.printStackTrace();
                }

                if (indexOfTempInShopingList >= 0){

                    // Only decrements a stored quantity that is nonzero, and removes one unit cost
                    // from the checkout total each time.
                    if(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) != 0){

                        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) - 1));
                        MainActivity.updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())), false);

                        holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity());
                        Utils.vibrate(getContext());


                        // if number of items is zero remove
                        if(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity()) == 0)
                        {
                            // At zero the entry leaves the shopping list; in cart mode that list
                            // is productList, so the row disappears. notifyDataSetChanged rebinds
                            // every row, and each rebind sends its own wishlist fetch.
                            GlobaDataHolder.getGlobaDataHolder().getShoppingList().remove(indexOfTempInShopingList);
                            notifyDataSetChanged();



                            // Resets this holder to its not-in-cart look right away, without
                            // waiting for the rebind.
                            holder.quanitity.setVisibility(View.GONE);

                            holder.removeItem.setVisibility(View.GONE);
                            holder.addItem.setText("ADD TO CART");

                            holder.addItem.setHeight(100);
                            try{
                                holder.addItem.setBackground(context.getResources().getDrawable(R.drawable.round_text_add_new_item));
                            }
                            catch (Exception xp)
                            {
                                xp.printStackTrace();
                            }

                        }
                    }
                }



            }
        });

    }

    /**
     * Posts retailer_id, stock_id and access_token to wishlist/add. Code "1" turns the heart red
     * and shows a toast; any other code shows the server's message and the grey heart. Network
     * errors produce no feedback.
     */
    public void addToWishlist(final VersionViewHolder holder, final int position) {
        prefManager = new PrefManager(context);
        // The product's stock id is looked up when Volley builds the body, not when this method is
        // called.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl() + "wishlist/add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP", "ADD WISHLIST" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code") ;

                            String message =jsonObject.getString("message");
                            if(code.equals("1")){

                                holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_red));
                                Toast.makeText(context, productList.get(position).getProduct_name() + " added to wishlist", Toast.LENGTH_LONG).show();
                            }
                            else{
                                holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_outline_grey));
                                Toast.makeText(context , message, Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                // The user id is turned into a string by concatenation, so a missing id is sent as
                // the text form of whatever getUserID returns.
                params.put("retailer_id", ""+ PrefManager.getUserID());
                params.put("stock_id", productList.get(position).getStock_id());
                params.put("access_token", PrefManager.getAccessToken());
                return params;
            }


        };


        RequestQueue requestQueue = Common.getRequestQueue(context);

        // A 250000 ms timeout with zero retries means exactly one attempt, which may wait over
        // four minutes before failing silently.
        int socketTimeout = 250000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON array of objects with "stock_id". It only ever sets the red heart, and only
     * while the holder still shows that position; the bind resets the icon.
     */
    public void fetchWishlist(final VersionViewHolder holder, final int position) {
        prefManager = new PrefManager(context);
        // Asks for the whole wishlist with no stock id, so every bound row downloads the full list
        // and filters it itself.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl() + "wishlist/OrderDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("RESP", "FETCH WISHLIST" + response);

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            if(jsonArray.length() > 0)
                            {
                                for(int k = 0; k< jsonArray.length(); k++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                                    // The layout-position check drops responses that arrive after
                                    // the holder was recycled for another row. Without it, a late
                                    // reply could colour the heart of an unrelated product.
                                    if(holder.getLayoutPosition() == position && productList.get(position).getStock_id().equals(jsonObject.getString("stock_id")))
                                    {
                                        holder.favorite_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_heart_red));
                                    }

                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("retailer_id", ""+ PrefManager.getUserID());
                params.put("access_token", PrefManager.getAccessToken());
                return params;
            }


        };


        RequestQueue requestQueue = Common.getRequestQueue(context);

        int socketTimeout = 250000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }


    /**
     * A context that is not a MainActivity throws ClassCastException here and in every caller.
     */
    private MainActivity getContext (){
        return ((MainActivity) context);
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, which can happen in cart mode if the shared holder returns
        // null.
        return productList == null ? 0 : productList.size();
    }

    public void SetOnItemClickListener(final OrderDetailsListAdapter.OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public void onItemDismiss(int position) {

        // In cart mode this removes the entry from the shared shopping list itself, with no change
        // to the checkout total.
        productList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item one step at a time with adjacent swaps, so the items in between keep
        // their order. For example, moving from 1 to 3 swaps (1,2) and then (2,3): the item ends
        // at index 3, and the items that were at 2 and 3 move to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(productList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(productList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public interface OnItemClickListener {
         void onItemClick(View view, int position);
    }



    /**
     * Finds every row view once at creation, so binds can reuse them without further lookups.
     */
    class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView itemName;
        TextView changeQty;
        TextView itemDesc;
        TextView txtSKUName;
        TextView txtSupplierCode;
        TextView itemCost;
        TextView txtVat;
        TextView changePrice;
        TextView quanitity;
        TextView availability;
        ImageView imagView;

        ImageView favorite_icon;

        TextView addItem;

        TextView addItemtocart;

        TextView removeItem;


        public VersionViewHolder(View itemView) {
            super(itemView);

            itemName = (TextView) itemView.findViewById(R.id.item_name1); // product name
            changeQty = (TextView) itemView.findViewById(R.id.change_qty1);
            itemDesc = (TextView) itemView.findViewById(R.id.item_short_desc1);
            txtSKUName = (TextView) itemView.findViewById(R.id.txtSKUName1);
            txtSupplierCode = (TextView) itemView.findViewById(R.id.txtSupplierCode1);
            itemCost = (TextView) itemView.findViewById(R.id.item_price1);
            txtVat = (TextView) itemView.findViewById(R.id.txtVat1);
            changePrice = (TextView) itemView.findViewById(R.id.change_stock_details1);
            quanitity = (TextView) itemView.findViewById(R.id.iteam_amount1);
            itemName.setSelected(true);

            imagView = (ImageView) itemView.findViewById(R.id.product_thumb1); // product thumbnail

            favorite_icon = (ImageView) itemView.findViewById(R.id.favorite_icon1); // wishlist icon

            addItem = (TextView) itemView.findViewById(R.id.add_item1); // item add
            addItemtocart = (TextView) itemView.findViewById(R.id.add_item_to_cart1);
            removeItem = (TextView) itemView.findViewById(R.id.remove_item_cart1);


            // Whole-row taps go to clickListener, which must be set through SetOnItemClickListener
            // first; a tap before that throws NullPointerException.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(v, getPosition());

        }


    }
}
