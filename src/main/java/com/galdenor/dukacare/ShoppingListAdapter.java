/*
 * Shows the cart's products in a RecyclerView and lets the user raise, lower or drop each line's
 * quantity while keeping GlobaDataHolder's shopping list, MainActivity's item count and its
 * checkout amount in step. Rows come from the list fetched in the constructor. Binding fills each
 * row and wires handlers that read the holder's current adapter position. The plus button
 * increments or appends the product, the minus button decrements it and removes it at zero, and
 * the remove button goes through onItemDismiss, which subtracts the whole line. Touching the
 * thumbnail starts a drag, and moves swap rows in onItemMove.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ItemTouchHelperAdapter, so a touch helper can call onItemMove and onItemDismiss on
 * this adapter.
 */
public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter{

    /**
     * Receives the holder whenever its thumbnail gets ACTION_DOWN, so drags begin from the image.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Picks a colour from the product name, so the same name always gets the same placeholder
     * colour.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private List<Product> productList = new ArrayList<>();
    private static OnItemClickListener clickListener;
    /**
     * Static so the static ItemViewHolder constructor can use it; it is set in the adapter
     * constructor, which runs before any holder is created.
     */
    private  static Context context;
    /**
     * Holds the product most recently handled by the minus button.
     */
    private Product tempObj;
    private String ImageUrl;
    private PrefManager prefManager;
    private TextDrawable drawable;
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Written by onItemDismiss with the dismissed line's quantity.
     */
    private int productQuantity;

    public ShoppingListAdapter(Context c,OnStartDragListener dragStartListener) {
        this.mDragStartListener = dragStartListener;
        context = c;

        // Every position the adapter reports, binds or swaps refers to this list.
        productList=GlobaDataHolder.getGlobaDataHolder().getShoppingList();
        // The static checkout label may not exist yet; the NullPointerException is swallowed so
        // construction still succeeds.
        try{
            MainActivity.tvCheckout.setText(c.getResources().getString(R.string.checkout));
        }catch (NullPointerException ex){

        }


    }



    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        holder.itemName.setText(productList.get(position).getProduct_name());
        holder.itemId.setText(productList.get(position).getStock_id());
        holder.itemDesc.setText(productList.get(position).getProduct_description());

        holder.changeQty.setVisibility(View.GONE);
        holder.favoriteIcon.setVisibility(View.GONE);

        // The unit cost is stored as text and must be a whole number; for example "250" becomes
        // BigDecimal 250 before Money formats it.
        String sellCostString=Money.shillings(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost()))).toString();

       holder.itemCost.setText(sellCostString, TextView.BufferType.SPANNABLE);

        holder.changePrice.setVisibility(View.GONE);
        // letter drawable used as placeholder and fallback image

        mDrawableBuilder = TextDrawable.builder().beginConfig()
                .withBorder(4)
                .endConfig()
                .roundRect(10);
        // Uses the name's first character and a colour from the whole name, so the product name
        // must be non-empty.
        drawable = mDrawableBuilder.build(String.valueOf(productList.get(position).getProduct_name().charAt(0)), mColorGenerator.getColor(productList.get(position).getProduct_name()));
        ImageUrl = productList.get(position).getImageURL();

        // Reads the quantity from GlobaDataHolder's list at the same index, so that list and
        // productList must line up index for index.
        holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(position).getQuantity());
        holder.itembp.setText("BP " +productList.get(position).getUnit_bp());

        // Glide shows the letter drawable while the image loads and again if the load fails.
        Glide.with(context)
                .load(ImageUrl)
                .placeholder(drawable)
                .error(drawable)
                .animate(R.anim.base_slide_right_in)// Set animation
                .centerCrop()
                .into(holder.imagView);


        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs after the drag starts.
        holder.imagView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        try{
            // findViewById on a view checks the view's own id first, so this returns addItemtocart
            // itself.
            holder.addItemtocart.findViewById(R.id.add_item_to_cart).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final int position = holder.getAdapterPosition(); // the row's line now, also after a drag



                    // Disabled to block repeat taps while the quantity changes. It is re-enabled
                    // at the end of either price branch.
                    holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(false);


                    // A zero cost means no selling price has been set. The quantity is then left
                    // alone and the user is asked to set a price.
                    int setprice=Integer.parseInt(productList.get(position).getUnit_cost());

                    if(setprice==0){





                        // The dialog is not cancelable, so only the ok button closes it. Its
                        // callback body is empty.
                        new MaterialDialog.Builder(context)
                                .title("SELLING PRICE")

                                .backgroundColor(context.getResources().getColor(R.color.colorPrimary))
                                .contentColor(context.getResources().getColor(R.color.white))
                                .titleColor(context.getResources().getColor(R.color.white))
                                .positiveColor(context.getResources().getColor(R.color.white))
                                .negativeColor(context.getResources().getColor(R.color.white))
                                .content("Please set the selling price for this product. This will enable you to get the correct report.")
                                .cancelable(false)
                                .positiveText("ok")

                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {




                                    }
                                })
                                .show();

                        // show() returns at once, so the button is re-enabled here rather than
                        // after the dialog closes.
                        holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(true);

                    }else{
                        int indexOfTempInShopingList=-1;
                        Product tempObj = productList.get(position);


                        Log.e("Before",""+indexOfTempInShopingList);


                        try{
                            // Matches on trimmed stock ids. With duplicates, the last matching
                            // index wins, and -1 means the product is not in the list.
                            for(int i = 0;i<GlobaDataHolder.getGlobaDataHolder().getShoppingList().size();i++){

                                if(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(productList.get(position).getStock_id().trim())){

                                    indexOfTempInShopingList=i;
                                }
                            }
                        }catch(Exception xep){
                            xep.printStackTrace();
                        }
                        Log.e("After",""+indexOfTempInShopingList);
                        if(indexOfTempInShopingList>=0){



                            // The new quantity comes from the row's displayed text, not the stored
                            // value. A row showing "3" stores "4", and one showing "0" stores "1".
                            if(Integer.valueOf(holder.quanitity.getText().toString())>0){

                                GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(Integer.valueOf(holder.quanitity.getText().toString())+1));

                            }else{
                                GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(1));
                            }



                            // true adds one unit cost to the checkout total for the single unit
                            // just added.
                            MainActivity.updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())),true);


                            // Shows the stored quantity so the row and the list agree.
                            holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity());
                            holder.quanitity.setVisibility(View.VISIBLE);
                            holder.removeItem.setVisibility(View.VISIBLE);
                            try{
                                holder.removeItem.setWidth(100);
                                holder.removeItem.setHeight(100);
                            }catch (Exception xp){

                                xp.printStackTrace();
                            }

                            ((MainActivity) context).updateItemCount(true);

                        }else{
                            ((MainActivity) context).updateItemCount(true);


                            // Not found, so the product starts at quantity 1 and is appended. This
                            // tempObj is a local that hides the field of the same name.
                            tempObj.setQuantity(String.valueOf(1));


                            holder.quanitity.setText(tempObj.getQuantity());
                            GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(tempObj);


                            MainActivity.updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(productList.get(position).getUnit_cost())),true);

                            holder.quanitity.setVisibility(View.VISIBLE);
                            holder.removeItem.setVisibility(View.VISIBLE);
                            try{
                                holder.removeItem.setWidth(100);
                                holder.removeItem.setHeight(100);
                            }catch (Exception xp){
                                xp.printStackTrace();
                            }
                        }


                        // Vibration confirms the add before the button is enabled again.
                        Utils.vibrate(context);
                        holder.addItemtocart.findViewById(R.id.add_item_to_cart).setEnabled(true);
                    }





                }
            });


            // Removes one unit of the tapped product, deletes its line at zero and resets the
            // whole cart once the item count reaches zero.
            holder.removeItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final int position = holder.getAdapterPosition(); // the row's line now, also after a drag

                    try {

                        // If the position equals the list size, the last item is used instead.
                        tempObj = productList.get(position);
                    }catch (IndexOutOfBoundsException iex){
                        iex.printStackTrace();

                        if(position==productList.size()){

                            tempObj=productList.get(position-1);
                        }
                    }

                    // -1 stays if no line in the shopping list has the product's trimmed stock id.
                    int indexOfTempInShopingList=-1;

                    try{
                        for(int i = 0;i<GlobaDataHolder.getGlobaDataHolder().getShoppingList().size();i++){

                            if(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(i).getStock_id().trim().equals(tempObj.getStock_id().trim())){

                                indexOfTempInShopingList=i;
                            }
                        }
                    }catch(Exception xep){
                        xep.printStackTrace();
                    }
                    if(indexOfTempInShopingList>=0){
                        // Only a nonzero stored quantity is lowered. For example, 2 becomes 1,
                        // with one unit cost taken off the total and the item count reduced by
                        // one.
                        if(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity())!=0){

                            GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).setQuantity(String.valueOf(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity())-1));

                            MainActivity.updateCheckOutAmount(BigDecimal.valueOf(Long.valueOf(tempObj.getUnit_cost())),false);
                            ((MainActivity) context).updateItemCount(false);

                            holder.quanitity.setText(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity());
                            Utils.vibrate(context);


                            // At zero the line is removed and the whole list rebound, because
                            // every later position shifts down by one.
                            if(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(indexOfTempInShopingList).getQuantity())==0){
                                GlobaDataHolder.getGlobaDataHolder().getShoppingList().remove(indexOfTempInShopingList);
                                notifyDataSetChanged();
                            }


                        }

                    }


                    // When MainActivity counts no items, the cart is reset: the cart fragment is
                    // updated, TinyDB storage and the data holder are cleared, and the label
                    // returns to "view cart".
                    if(MainActivity.getItemCount()==0){
                        MyCartFragment.updateMyCartFragment(false);
                        new TinyDB(context).clear();
                        GlobaDataHolder.clearCart();
				        MainActivity.tvCheckout.setText(context.getResources().getString(R.string.view_cart));
                        MainActivity.updateCheckOutAmount(BigDecimal.valueOf(0), false);
                    }


                }
            });

            holder.removeCartItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the holder's current position, not the one captured at bind, so removal
                    // still targets the right row after earlier changes; a line already being
                    // removed (a second tap) has none.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onItemDismiss(holder.getAdapterPosition());
                }
            });
        }catch (Exception exp){
            // An exception while wiring is printed, and the row stays bound without the listeners
            // not yet set.
            exp.printStackTrace();
        }

    }


    /**
     * Removes the cart item at the given position and updates the item count and checkout amount
     * @param position position of the item in the shopping list
     */
    @Override
    public void onItemDismiss(final int position) {

        // Parses the stored quantity text, which must be an integer string.
        productQuantity = Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(position).getQuantity());

        final int hereproductQuantity = Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(position).getQuantity());
        final int hereposition = position;



        Common.getRequestQueue(context);


        // The item count drops by one per unit, so a quantity of 3 makes three calls.
        for(int i=0;i<hereproductQuantity;i++){
            ((MainActivity) context).updateItemCount(false);
        }
        long unitCost=Long.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(hereposition).getUnit_cost());
        // Subtracts quantity times unit cost, for example 3 × 150 = 450. This must run before the
        // remove below, because it reads the entry being removed.
        MainActivity.updateCheckOutAmount(BigDecimal.valueOf(Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(hereposition).getQuantity())*unitCost), false);


        GlobaDataHolder.getGlobaDataHolder().getShoppingList().remove(hereposition);


        // An emptied list switches the cart fragment and the checkout label back and sends a zero
        // amount.
        if(GlobaDataHolder.getGlobaDataHolder().getShoppingList().size()==0){
            MyCartFragment.updateMyCartFragment(false);
            MainActivity.tvCheckout.setText(context.getResources().getString(R.string.view_cart));
            MainActivity.updateCheckOutAmount(BigDecimal.valueOf(0), false);

        }

        Utils.vibrate(context);
        // Uses the shopping-list index as the adapter position, which again relies on the two
        // lists being aligned.
        notifyItemRemoved(hereposition);


    }



    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps only the two neighbouring entries, so a drag from 0 to 1 exchanges the first and
        // second rows and the notification animates that move.
        Collections.swap(productList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }





    @Override
    public int getItemCount() {
        // The row count is the size of the list fetched in the constructor.
        return productList.size();
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {


    }

    /**
     * Callback with the clicked row's view and position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }


    /**
     * This is the cart item view holder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder ,View.OnClickListener{

        TextView removeCartItem;
        ImageView favoriteIcon;
        TextView itemId;
        TextView txtVat;
        TextView availability;
        TextView itemDesc;
        TextView txtSKUName;
        TextView txtSupplierCode;
        TextView itemName;
        TextView itemCost;
        TextView changeQty;
        TextView addItem,removeItem;
        TextView changePrice;
        TextView changebptxt;
        TextView addItemtocart;
        TextView quanitity;
        TextView itembp;
        ImageView imagView;
        View lineview,lineview1,lineview2;

        /**
         * Looks up the row's views, hides the three spacer views and styles the plus and minus
         * buttons.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            removeCartItem = (TextView) itemView.findViewById(R.id.remove_cart_item);
            // The remove-from-cart button is shown on every cart row.
            removeCartItem.setVisibility(View.VISIBLE);
            itemId = (TextView) itemView.findViewById(R.id.item_new_id);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            changeQty = (TextView) itemView.findViewById(R.id.change_qty);
            itembp = (TextView) itemView.findViewById(R.id.txtItem_bp);
            itemDesc = (TextView) itemView.findViewById(R.id.item_short_desc);
            txtSKUName = (TextView) itemView.findViewById(R.id.txtSKUName);
            txtSupplierCode = (TextView) itemView.findViewById(R.id.txtSupplierCode);

            itemCost = (TextView) itemView.findViewById(R.id.item_price);
            txtVat = (TextView) itemView.findViewById(R.id.txtVat);
            changePrice = (TextView) itemView.findViewById(R.id.change_stock_details);

            quanitity = (TextView) itemView.findViewById(R.id.iteam_amount);
            itemName.setSelected(true);
            imagView = (ImageView) itemView.findViewById(R.id.product_thumb);
            addItem = (TextView) itemView.findViewById(R.id.add_item);
            changebptxt = (TextView) itemView.findViewById(R.id.change_stock_bp);
            addItemtocart = (TextView) itemView.findViewById(R.id.add_item_to_cart);
            removeItem= (TextView) itemView.findViewById(R.id.remove_item_cart);

            lineview =  itemView.findViewById(R.id.spacer);
            lineview.setVisibility(View.GONE);

            lineview1 =  itemView.findViewById(R.id.spacer1);
            lineview1.setVisibility(View.GONE);

            lineview2 =  itemView.findViewById(R.id.spaceradd_tocart);
            lineview2.setVisibility(View.GONE);

            quanitity = (TextView) itemView.findViewById(R.id.iteam_amount);

            // The quantity is always visible on cart rows, including a first bind.
            quanitity.setVisibility(View.VISIBLE);
            itemName.setSelected(true);
            imagView = (ImageView) itemView.findViewById(R.id.product_thumb);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.favorite_icon);
            // After this reassignment addItem and addItemtocart refer to the same add_item_to_cart
            // view, which is labelled "+".
            addItem = (TextView) itemView.findViewById(R.id.add_item_to_cart);
            addItem.setText("+");

            try{
                // Depends on the static context that the adapter constructor sets.
                addItem.setBackground(context.getResources().getDrawable(R.drawable.round_text_remove_item));
                addItem.setHeight(100);


                // removeItem was already found above, so it can be sized here before the lookup is
                // repeated below.
                removeItem.setWidth(100);
                removeItem.setHeight(100);


            }catch (Exception xp){
                xp.printStackTrace();
            }
            removeItem= (TextView) itemView.findViewById(R.id.remove_item_cart);
            removeItem.setVisibility(View.VISIBLE);

            // The whole row is clickable, but its click handler body is empty.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
        }


        @Override
        public void onItemSelected() {
            // Light grey marks the row the touch helper is currently dragging.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Transparent restores the unhighlighted look after the drag.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


}
