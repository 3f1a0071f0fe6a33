/*
 * Drives an animated expandable list of account functions: every group reports one child, a panel
 * whose layout and buttons are picked by the group's string resource id, and each button hands its
 * action to the owning NewAccountFragment. Building the adapter registers it as the list's group
 * click, expand and collapse listener, so taps reach onGroupClick, which collapses other open
 * groups, toggles the tapped one with animation and ignores further taps for 500 ms.
 * ExpandableGroup objects carry expand and collapse animation flags that onGroupClick sets before
 * an animation and the completion callbacks clear, and getGroupView reads them to pick and rotate
 * an arrow. Child panels are cached per resource id and rebound on each getRealChildView call.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.ExpandableGroup;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.Renrivo.android.slitte.widgets.TextStyleAnimTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * custom {@link AnimatedExpandableListView.AnimatedExpandableListAdapter} for custom
 * {@link AnimatedExpandableListView}
 *
 */
public class NewAccountFunctionsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
        implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener {

    /**
     * Source of resources for the arrow tint colour, of the main looper for m_Handler and of the
     * layout inflater.
     */
    private Context m_context = null;
    /**
     * Kept by reference from the constructor, so group count and group lookups always reflect the
     * caller's list as it is now.
     */
    private ArrayList<ExpandableGroup> m_headers = null;
    /**
     * Cache of child panels keyed by group resource id; one view per id, reused across binds
     * instead of the list's convertView.
     */
    private HashMap<Integer, View> m_childs = null;
    private LayoutInflater m_inflater = null;
    /**
     * Receiver of every button action in the child panels, and the source of the canTransferMoney
     * and canUnload enable states.
     */
    private NewAccountFragment m_parentFragment = null;
    /**
     * The list this adapter registered itself on; used to query expansion state and to start
     * animated expand and collapse.
     */
    private AnimatedExpandableListView m_parentListView = null;
    private Handler m_Handler = null;

    // Animation
    private boolean mIsAnimating = false;

    /**
     * ViewHolder class used to speed up list items
     *
     */
    private class GroupHeaderViewHolder {
        /**
         * Header rows hold only this text view; the holder is kept as the row's tag so a recycled
         * header skips the findViewById lookup.
         */
        protected TextView tvGroupHeader;
    }

    /**
     * ViewHolder class used to speed up list items
     *
     */
    private class GroupViewHolder {
        /**
         * Only this arrow is ever rotated; the normal and expanded arrows are static images
         * swapped in purely by visibility.
         */
        protected ImageView ivParentArrowAnimate;
        protected ImageView ivParentArrowNormal;
        protected TextStyleAnimTextView tvTitle;
        /**
         * Forced VISIBLE on every bind, so a recycled row never keeps a hidden state.
         */
        protected LinearLayout llGroupParentChild;
        protected ImageView ivParentArrowExpanded;

    }

    /**
     * Creates the layout for an {@link ExpandableListView Grouplevel} item
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Builds a header row or an expandable row depending on getGroupType; for expandable rows
        // the group's animation flags win over isExpanded, so an animation in progress is shown
        // even while the list's expanded state has already changed.
        Logger.enter();

        ExpandableGroup group = getGroup(groupPosition);

        // Type 0 is a header and type 1 an expandable entry; because getGroupTypeCount reports two
        // types, the list only hands back a convertView inflated for the same type.
        switch (getGroupType(groupPosition)) {
            case 0:
                // this is a header
                GroupHeaderViewHolder groupHeaderViewholder;
                if (convertView == null) {
                    convertView = this.m_inflater.inflate(R.layout.item_group_header, parent, false);
                    groupHeaderViewholder = new GroupHeaderViewHolder();
                    groupHeaderViewholder.tvGroupHeader = (TextView) convertView.findViewById(R.id.tvGroupHeader);
                } else {
                    // A recycled header row carries the GroupHeaderViewHolder set at the end of
                    // this case, so the cast matches the view type.
                    groupHeaderViewholder = (GroupHeaderViewHolder) convertView.getTag();
                }

                // getRessource yields a string resource id, so this overload of setText resolves
                // the string from resources.
                groupHeaderViewholder.tvGroupHeader.setText(group.getRessource());

                // Set for new and recycled rows alike, so every header row carries its holder for
                // the next recycle.
                convertView.setTag(groupHeaderViewholder);

                break;

            case 1:
                // this is an expandable entry
                GroupViewHolder groupViewholder;
                if (convertView == null) {
                    convertView = this.m_inflater.inflate(R.layout.item_expandable_parent, parent, false);
                    groupViewholder = new GroupViewHolder();

                    groupViewholder.llGroupParentChild = (LinearLayout) convertView
                            .findViewById(R.id.llGroupParentChild);
                    groupViewholder.tvTitle = (TextStyleAnimTextView) convertView.findViewById(R.id.tvTitleGroup);
                    groupViewholder.ivParentArrowAnimate = (ImageView) convertView
                            .findViewById(R.id.ivParentArrowAnimate);
                    groupViewholder.ivParentArrowNormal = (ImageView) convertView
                            .findViewById(R.id.ivParentArrowNormal);
                    groupViewholder.ivParentArrowExpanded = (ImageView) convertView
                            .findViewById(R.id.ivParentArrowExpanded);

                } else {
                    // Recycled expandable rows carry a GroupViewHolder from an earlier bind of the
                    // same view type.
                    groupViewholder = (GroupViewHolder) convertView.getTag();
                }
                groupViewholder.llGroupParentChild.setVisibility(View.VISIBLE);
                groupViewholder.tvTitle.setText(group.getRessource());

                // 3 arrows are used instead of one (for state: normal,
                // expanded and doing the animation)

                if (group.isExpandAnimated()) {
                    // Expand animation is running: hide the static arrows, show the rotating one
                    // and switch the title to bold; the third typeface argument is true only in
                    // the two animated branches.
                    groupViewholder.ivParentArrowNormal.setVisibility(View.GONE);
                    groupViewholder.ivParentArrowAnimate.setVisibility(View.VISIBLE);
                    groupViewholder.ivParentArrowExpanded.setVisibility(View.GONE);
                    groupViewholder.tvTitle.setTypeface(null, Typeface.BOLD,true);

                    // do expanding animation
                    RotateAnimation ra =
                            new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                    // 500 ms matches the delay after which onGroupClick accepts taps again.
                    ra.setDuration(500);
                    ra.setFillEnabled(true);
                    // Fill after keeps the arrow at its end angle once the rotation finishes, for
                    // example at 90 degrees after expanding, instead of snapping back to 0.
                    ra.setFillAfter(true);

                    groupViewholder.ivParentArrowAnimate.startAnimation(ra);

                } else {
                    // Collapse animation is running: rotate the same arrow back from 90 to 0
                    // degrees and return the title to normal weight.
                    if (group.isCollapseAnimated()) {
                        groupViewholder.ivParentArrowNormal.setVisibility(View.GONE);
                        groupViewholder.ivParentArrowAnimate.setVisibility(View.VISIBLE);
                        groupViewholder.ivParentArrowExpanded.setVisibility(View.GONE);
                        groupViewholder.tvTitle.setTypeface(null, Typeface.NORMAL,true);
                        // do collapsing animation
                        RotateAnimation ra =
                                new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
                        ra.setDuration(500);
                        ra.setFillEnabled(true);
                        ra.setFillAfter(true);

                        groupViewholder.ivParentArrowAnimate.startAnimation(ra);
                    } else {
                        // No animation flag set: show the expanded or normal static arrow from the
                        // list's own state, with bold title when expanded and no title animation.
                        if (isExpanded) {
                            groupViewholder.ivParentArrowNormal.setVisibility(View.GONE);
                            groupViewholder.ivParentArrowAnimate.setVisibility(View.GONE);
                            groupViewholder.ivParentArrowExpanded.setVisibility(View.VISIBLE);
                            groupViewholder.tvTitle.setTypeface(null,Typeface.BOLD,false);
                        } else {
                            groupViewholder.ivParentArrowAnimate.setVisibility(View.GONE);
                            groupViewholder.ivParentArrowNormal.setVisibility(View.VISIBLE);
                            groupViewholder.ivParentArrowExpanded.setVisibility(View.GONE);
                            groupViewholder.tvTitle.setTypeface(null,Typeface.NORMAL,false);
                        }
                    }
                }

                // tint the arrows
                groupViewholder.ivParentArrowAnimate.setColorFilter(m_context.getResources().getColor(
                        R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
                // All three arrows get the same colour filter on every bind, whichever one is
                // visible.
                groupViewholder.ivParentArrowExpanded.setColorFilter(m_context.getResources().getColor(
                        R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
                groupViewholder.ivParentArrowNormal.setColorFilter(m_context.getResources().getColor(
                        R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
                // Visibility was changed above, so each arrow asks for a fresh layout pass.
                groupViewholder.ivParentArrowAnimate.requestLayout();
                groupViewholder.ivParentArrowNormal.requestLayout();
                groupViewholder.ivParentArrowExpanded.requestLayout();

                // Stored on new and recycled rows so the next recycle finds the holder.
                convertView.setTag(groupViewholder);

                break;
        }

        // Requested for both row types after binding.
        convertView.requestLayout();
        return convertView;
    }

    /**
     * initializes the groups (headers) and childs
     *
     * @param _context
     *            the current context
     * @param _listHeaders
     *            a list containing the ExpandableGroups
     * @param _parent
     *            the parent Fragment
     * @param _parentListView
     *            the list view this adapter belongs to
     */
    public NewAccountFunctionsAdapter(Context _context, ArrayList<ExpandableGroup> _listHeaders, NewAccountFragment _parent,
            AnimatedExpandableListView _parentListView) {
        // Creating the adapter also wires the list: it becomes the group click, expand and
        // collapse listener, so these three listeners must not be replaced on the list afterwards.
        Logger.enter();
        this.m_parentListView = _parentListView;

        this.m_context = _context;
        // The handler runs the unlock in onGroupClick on the main thread.
        m_Handler = new Handler(this.m_context.getMainLooper());
        // The list itself is stored, not a copy, so groups added or removed by the caller change
        // getGroupCount at once.
        this.m_headers = _listHeaders;
        // Starts empty; panels are inflated lazily in getRealChildView the first time each group
        // is bound.
        this.m_childs = new HashMap<Integer, View>();

        this.m_parentFragment = _parent;
        // Obtained once and reused for every group row and child panel.
        this.m_inflater = (LayoutInflater) this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // onGroupClick always returns true, so the list's own toggle never runs and all expanding
        // and collapsing goes through the animated calls there.
        m_parentListView.setOnGroupClickListener(this);
        m_parentListView.setOnGroupExpandListener(this);
        m_parentListView.setOnGroupCollapseListener(this);
        // Lets descendants of the list, such as the coupon code EditText, take focus ahead of the
        // list itself.
        m_parentListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public View getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has a single child; the result is the cached
        // panel for the group's resource id, or null before its first bind.
        return this.m_childs.get(getGroup(groupPosition).getRessource());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child panels are not selectable rows; interaction happens only through the buttons
        // inside them.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are constant 0 here and hasStableIds reports false, so the list does not rely on
        // them to match rows.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public ExpandableGroup getGroup(int groupPosition) {
        // An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
        return this.m_headers.get(groupPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        // Counts headers and expandable entries together, since both are groups.
        return this.m_headers.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Same constant id for every group; see hasStableIds.
        return 0;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Maps a header to type 0 and every other group to type 1, the two cases handled in
        // getGroupView.
        return getGroup(groupPosition).isHeader() ? 0 : 1;
    }

    @Override
    public int getGroupTypeCount() {
        // Must equal the number of values getGroupType can return, here 0 and 1.
        return 2;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // Tells the list the ids above cannot be used to track rows.
        return false;
    }

    /* (non-Javadoc)
     * @see com.Renrivo.android.slitte.widgets.AnimatedExpandableListView.AnimatedExpandableListAdapter#getRealChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Returns the single panel for a group, inflating it on first use and then, on every call,
        // re-reading account state and re-attaching click listeners; the list's convertView is
        // ignored in favour of the per-resource cache.
        Logger.enter();
        View child = getChild(groupPosition, childPosition);
        // The group's string resource id decides which panel layout is used and how its controls
        // are bound.
        int resStringID = getGroup(groupPosition).getRessource();

        // initialize the layout depending on the ressource string id
        if (resStringID == R.string.pay) {
            if (child == null) {
                // Inflated without a parent; the panel is stored in m_childs below so later binds
                // reuse it.
                child = m_inflater.inflate(R.layout.account_item_pay, null);
            }

            // get pay via mobphone button
            final Button btnPayByApp = (Button) child.findViewById(R.id.btnAccountPayByApp);
            // Listeners are reattached on each bind, replacing the previous one on the same cached
            // button.
            btnPayByApp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // show the pay by app activity
                    m_parentFragment.showPayByMoneyActivity();
                }
            });
        } else if (resStringID == R.string.transfer_money) {
            if (child == null) {
                child = m_inflater.inflate(R.layout.account_item_transfer, null);
            }

            // transfer money button
            final Button btnTransferMoney = (Button) child.findViewById(R.id.btnAccountTransferMoney);
            // Re-evaluated on every bind, so the button follows the fragment's current answer each
            // time the panel is shown.
            btnTransferMoney.setEnabled(m_parentFragment.canTransferMoney());
            btnTransferMoney.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // show the transfer money activity
                    m_parentFragment.showTransferMoneyActivity();
                }
            });
        } else if (resStringID == R.string.account_group_bank) { // debit
            if (child == null) {
                child = m_inflater.inflate(R.layout.account_item_bank, null);
            }

            // the debit summary
            final TextView tvAccountDebitSummary = (TextView) child.findViewById(R.id.tvAccountDebitSummary);

            // Without a debit bank the summary keeps its layout text and only the click listener
            // below is set.
            if (!TextUtils.isEmpty(ActiveCardResManager.getInstance().getAccountData().getDebitBank())) {
                SpannableString debitText =
                        new SpannableString(SlitteApp
                                .getAppContext()
                                .getString(R.string.account_debit_summary,
                                        ActiveCardResManager.getInstance().getAccountData().getDebitBank()));
                // Underlines the bank name, assuming the formatted text ends with the name plus
                // one trailing character; for a 4-character name in 30-character text the span is
                // 25 to 29, covering indices 25 to 28 and leaving the last character plain.
                debitText
                        .setSpan(
                                new UnderlineSpan(),
                                debitText.length()
                                        - (ActiveCardResManager.getInstance().getAccountData().getDebitBank().length()) - 1,
                                debitText.length() - 1, 0);
                tvAccountDebitSummary.setText(debitText);
            }

            // Tapping the summary opens the debit setup in the fragment whether or not a bank is
            // shown.
            tvAccountDebitSummary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // jumps to the debit configuration
                    m_parentFragment.setupDebitOCL();
                }
            });

            final Button btnAccountDebit10Euros = (Button) child.findViewById(R.id.btnAccountDebit10Euros);
            final Button btnAccountDebit25Euros = (Button) child.findViewById(R.id.btnAccountDebit25Euros);
            final Button btnAccountDebit50Euros = (Button) child.findViewById(R.id.btnAccountDebit50Euros);

            // Uses getKontostand when the account's person id matches the location person id from
            // settings (ignoring case); in every other case, including missing settings or ids,
            // getVerfuegbar is used.
            float amount;
            // balance if the account belongs to the location person, otherwise the available amount
            if (ActiveCardResManager.getInstance().getAccountData() != null && SlitteApp.getSettings() != null
                    && SlitteApp.getSettings().getLocationPersonID() != null) {

                if (ActiveCardResManager.getInstance().getAccountData().getPersonId() != null
                        && ActiveCardResManager.getInstance().getAccountData().getPersonId()
                                .equalsIgnoreCase(SlitteApp.getSettings().getLocationPersonID())) {
                    amount = ActiveCardResManager.getInstance().getAccountData().getKontostand();
                } else {
                    amount = ActiveCardResManager.getInstance().getAccountData().getVerfuegbar();
                }

            } else {
                amount = ActiveCardResManager.getInstance().getAccountData().getVerfuegbar();
            }

            // At -10 or above the buttons offer fixed 10, 25 and 50; below -10 the first button
            // covers the full deficit and the others add 11 and 21 on top, e.g. -12.5 gives 12.5,
            // 23 and 33.
            if (amount < -10) {
                // The cast truncates toward zero, so -10.5 yields 10 and the second and third
                // buttons get 21 and 31.
                int newAmount = (int) (-1 * amount);
                int amount2 = newAmount + 11;
                int amount3 = newAmount + 21;
                // Formats the positive deficit; below, only its digits and commas (and any '^')
                // are kept for the button text.
                String strAmount = StaticMethods.createPriceString(-1 * amount, false);

                // The tag keeps the exact float as text, e.g. "12.5", while the other two tags
                // hold whole numbers.
                btnAccountDebit10Euros.setTag("" + -1 * amount);
                btnAccountDebit25Euros.setTag(amount2 + "");
                btnAccountDebit50Euros.setTag(amount3 + "");

                btnAccountDebit10Euros.setText(strAmount.replaceAll("[^0-9^,]", ""));
                btnAccountDebit25Euros.setText(amount2 + ",-");
                btnAccountDebit50Euros.setText(amount3 + ",-");
            } else {
                // Fixed amounts: tags hold the bare number, texts add the ",-" suffix.
                btnAccountDebit10Euros.setTag("10");
                btnAccountDebit25Euros.setTag("25");
                btnAccountDebit50Euros.setTag("50");

                btnAccountDebit10Euros.setText("10,-");
                btnAccountDebit25Euros.setText("25,-");
                btnAccountDebit50Euros.setText("50,-");
            }

            // Each button hands itself to debitOCL, so the amount travels in the view's tag set
            // above.
            btnAccountDebit10Euros.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.debitOCL(v);
                }
            });

            btnAccountDebit25Euros.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.debitOCL(v);
                }
            });

            btnAccountDebit50Euros.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.debitOCL(v);
                }
            });

        } else if (resStringID == R.string.account_group_paypal) {

            if (child == null) {
                child = m_inflater.inflate(R.layout.account_item_paypal, null);
            }

            final Button btnPayPalAmountOne = (Button) child.findViewById(R.id.btnAccountPayPal10Euros);
            final Button btnPayPalAmountTwo = (Button) child.findViewById(R.id.btnAccountPayPal25Euros);
            final Button btnPayPalAmountThree = (Button) child.findViewById(R.id.btnAccountPayPal50Euros);

            // Same balance choice as the debit panel: getKontostand for the location person's own
            // account, getVerfuegbar otherwise.
            float amount;
            // balance if the account belongs to the location person, otherwise the available amount
            if (ActiveCardResManager.getInstance().getAccountData() != null && SlitteApp.getSettings() != null
                    && SlitteApp.getSettings().getLocationPersonID() != null) {

                if (ActiveCardResManager.getInstance().getAccountData().getPersonId() != null
                        && ActiveCardResManager.getInstance().getAccountData().getPersonId()
                        .equalsIgnoreCase(SlitteApp.getSettings().getLocationPersonID())) {
                    amount = ActiveCardResManager.getInstance().getAccountData().getKontostand();
                } else {
                    amount = ActiveCardResManager.getInstance().getAccountData().getVerfuegbar();
                }

            } else {
                amount = ActiveCardResManager.getInstance().getAccountData().getVerfuegbar();
            }

            // Same amount rule as the debit panel: below -10, the deficit and the deficit plus 11
            // and plus 21; otherwise 10, 25 and 50.
            if (amount < -10) {
                int newAmount = (int) (-1 * amount);
                int amount2 = newAmount + 11;
                int amount3 = newAmount + 21;
                String strAmount = StaticMethods.createPriceString(-1 * amount, false);

                // Tags mirror the debit panel, exact deficit first and whole amounts after.
                btnPayPalAmountOne.setTag("" + -1 * amount);
                btnPayPalAmountTwo.setTag(amount2 + "");
                btnPayPalAmountThree.setTag(amount3 + "");

                btnPayPalAmountOne.setText(strAmount.replaceAll("[^0-9^,]", ""));
                btnPayPalAmountTwo.setText(amount2 + ",-");
                btnPayPalAmountThree.setText(amount3 + ",-");
            } else {
                btnPayPalAmountOne.setTag("10");
                btnPayPalAmountTwo.setTag("25");
                btnPayPalAmountThree.setTag("50");

                btnPayPalAmountOne.setText("10,-");
                btnPayPalAmountTwo.setText("25,-");
                btnPayPalAmountThree.setText("50,-");
            }

            // Each PayPal button passes itself to payPalOCL, carrying its amount in the tag.
            btnPayPalAmountOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.payPalOCL(v);
                }
            });

            btnPayPalAmountTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.payPalOCL(v);
                }
            });

            btnPayPalAmountThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.payPalOCL(v);
                }
            });

        } else if (resStringID == R.string.account_group_coupon) {
            if (child == null) {
                // do the view inflating
                child = m_inflater.inflate(R.layout.account_item_coupon, null);
            }

            // set up the fields
            final EditText etAccountCouponCodeInput = (EditText) child.findViewById(R.id.etAccountCouponCodeInput);
            // Focus is requested on every bind, so opening the coupon panel moves focus to the
            // code field.
            etAccountCouponCodeInput.requestFocus();
            final Button btnAccountSendCoupnCode = (Button) child.findViewById(R.id.btnAccountSendCoupnCode);

            // the on click listener hands the coupon code input to the parent fragment
            btnAccountSendCoupnCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The EditText itself is passed, so the fragment reads the code at tap time
                    // rather than at bind time.
                    m_parentFragment.sendCouponCodeOCL(etAccountCouponCodeInput);
                }
            });
        } else if (resStringID == R.string.account_group_bar) {
            if (child == null) {
                // do the view inflating
                child = m_inflater.inflate(R.layout.account_item_bar, null);
            }

            // the cash code button
            final Button btnAccountSendCashCode = (Button) child.findViewById(R.id.btnAccountSendCashCode);

            // Only opens the cash code screen; this panel has no other state to bind.
            btnAccountSendCashCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // shows the cash code screen
                    m_parentFragment.cashCodeOCL();
                }
            });
        } else if (resStringID == R.string.account_uncharging) {
            if (child == null) {
                // do the view inflating
                child = m_inflater.inflate(R.layout.account_item_unload, null);
            }

            final Button btnUnload = (Button) child.findViewById(R.id.btnAccountUnLoad);
            // Re-evaluated on each bind from the fragment, like the transfer button.
            btnUnload.setEnabled(m_parentFragment.canUnload());
            btnUnload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // jump to the unload screen
                    m_parentFragment.unLoadOCL();
                }
            });
        } else if (resStringID == R.string.account_group_rfid) {
            if (child == null) {
                // do the view inflating
                child = m_inflater.inflate(R.layout.account_item_rfid, null);
            }

            // edit the visibility of the assign button when the active card doesn't have a rfid chip
            if (ActiveCardResManager.getInstance().getAccountData().hasRFID()) {
                // With an RFID chip only the block card container is shown; without one only the
                // assign container, so exactly one of the two is visible.
                child.findViewById(R.id.AccountOptionAssignCardContainer).setVisibility(View.GONE);
                child.findViewById(R.id.AccountOptionBlockCardContainer).setVisibility(View.VISIBLE);

                // enable button to block card
                child.findViewById(R.id.btnAccountBlockCard).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_parentFragment.blockCardOCL();
                    }
                });
            } else {
                // Without a chip the manual entry button is always offered, while the scan button
                // depends on NFC support.
                child.findViewById(R.id.AccountOptionAssignCardContainer).setVisibility(View.VISIBLE);
                child.findViewById(R.id.AccountOptionBlockCardContainer).setVisibility(View.GONE);

                // enable the button 'manual'
                Button btnAssignCardEnterData =
                        (Button) child.findViewById(R.id.btnAccountAssignCardEnterData);
                btnAssignCardEnterData.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_parentFragment.assignCardEnterOCL();
                    }
                });

                // enable the button 'scan'
                Button btnAssignCard = (Button) child.findViewById(R.id.btnAccountAssignCard);

                // Without NFC the scan button is hidden and gets no listener.
                if (!StaticMethods.isNFCCompatible(SlitteApp.getAppContext())) {
                    btnAssignCard.setVisibility(View.GONE);
                } else {
                    btnAssignCard.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            m_parentFragment.assignCardOCL();
                        }
                    });
                }
            }
        } else if (resStringID == R.string.account_group_credit_card) {
            if (child == null) {
                // do the view inflating
                child = m_inflater.inflate(R.layout.account_item_credit_card, null);
            }

            final TextView tvAccountCreditCardSummary =
                    (TextView) child.findViewById(R.id.tvAccountCreditCardSummary);
            // Tapping the summary starts credit card setup with an amount of 0.0f, unlike the
            // amount buttons below, which pass themselves.
            tvAccountCreditCardSummary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // start the credit card config
                    m_parentFragment.setupCreditCard(0.0f);
                }
            });

            final Button btnAccountCreditCard10Euros = (Button) child.findViewById(R.id.btnAccountCreditCard10Euros);
            final Button btnAccountCreditCard25Euros = (Button) child.findViewById(R.id.btnAccountCreditCard25Euros);
            final Button btnAccountCreditCard50Euros = (Button) child.findViewById(R.id.btnAccountCreditCard50Euros);

            // The condition is the negation of the one in the other two panels, so the result is
            // the same: getVerfuegbar unless settings and both ids are present and match ignoring
            // case.
            float amount;
            // balance if the account belongs to the location person, otherwise the available amount
            if (ActiveCardResManager.getInstance().getAccountData() == null || SlitteApp.getSettings() == null
                    || SlitteApp.getSettings().getLocationPersonID() == null
                    || ActiveCardResManager.getInstance().getAccountData().getPersonId() == null
                    || !ActiveCardResManager.getInstance().getAccountData().getPersonId()
                            .equalsIgnoreCase(SlitteApp.getSettings().getLocationPersonID())) {
                amount = ActiveCardResManager.getInstance().getAccountData().getVerfuegbar();
            } else {
                amount = ActiveCardResManager.getInstance().getAccountData().getKontostand();
            }

            // Same rule again: below -10, the deficit and the deficit plus 11 and 21; otherwise
            // 10, 25 and 50.
            if (amount < -10) {
                int newAmount = (int) (-1 * amount);
                int amount2 = newAmount + 11;
                int amount3 = newAmount + 21;
                String strAmount = StaticMethods.createPriceString(-1 * amount, false);

                btnAccountCreditCard10Euros.setTag("" + -1 * amount);
                btnAccountCreditCard25Euros.setTag(amount2 + "");
                btnAccountCreditCard50Euros.setTag(amount3 + "");

                btnAccountCreditCard10Euros.setText(strAmount.replaceAll("[^0-9^,]", ""));
                btnAccountCreditCard25Euros.setText(amount2 + ",-");
                btnAccountCreditCard50Euros.setText(amount3 + ",-");
            } else {
                btnAccountCreditCard10Euros.setTag("10");
                btnAccountCreditCard25Euros.setTag("25");
                btnAccountCreditCard50Euros.setTag("50");

                btnAccountCreditCard10Euros.setText("10,-");
                btnAccountCreditCard25Euros.setText("25,-");
                btnAccountCreditCard50Euros.setText("50,-");
            }

            // Each credit card button passes itself to loadByCreditCard, so its tag carries the
            // amount.
            btnAccountCreditCard10Euros.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.loadByCreditCard(v);
                }
            });

            btnAccountCreditCard25Euros.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.loadByCreditCard(v);
                }
            });

            btnAccountCreditCard50Euros.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    m_parentFragment.loadByCreditCard(v);
                }
            });
        }

        // Stores the panel for this resource id; for an id matching none of the branches the
        // cached entry (null if never inflated) is written back unchanged.
        this.m_childs.put(getGroup(groupPosition).getRessource(), child);

        // The returned view is the one just stored under this resource id.
        return this.m_childs.get(getGroup(groupPosition).getRessource());
    }


    /* (non-Javadoc)
     * @see com.Renrivo.android.slitte.widgets.AnimatedExpandableListView.AnimatedExpandableListAdapter#getRealChildrenCount(int)
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        // i always have one child per group.
        return 1;
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListView.OnGroupCollapseListener#onGroupCollapse(int)
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        // Only logs; collapse state is driven by the flags set and cleared in onGroupClick.
        Logger.enter();

    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListView.OnGroupExpandListener#onGroupExpand(int)
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        Logger.enter();
        // Sets the expand flag on every expansion, so the next getGroupView for this group plays
        // the rotation; the completion callback in onGroupClick clears it.
        getGroup(groupPosition).setIsExpandAnimated(true);
    }

    /* (non-Javadoc)
     * @see android.widget.ExpandableListView.OnGroupClickListener#onGroupClick(android.widget.ExpandableListView, android.view.View, int, long)
     */
    @Override
    public boolean onGroupClick(final ExpandableListView parent, View v, final int groupPosition, long id) {
        // Handles every group tap and always consumes it; headers and taps during the 500 ms lock
        // do nothing.
        Logger.enter();

        if (!getGroup(groupPosition).isHeader() && !mIsAnimating) {


            // Locks taps before any animation starts, so a second tap cannot start overlapping
            // animations.
            mIsAnimating = true;

            // collapse previous expanded groups

            for (int i = 0; i < getGroupCount(); i++) {
                // Collapses each other expanded group, so after a tap only the tapped group can
                // end up open.
                if (m_parentListView.isGroupExpanded(i) && i != groupPosition) {
                    // A fixed copy of the loop index, because the anonymous callback can only
                    // capture a variable that does not change.
                    final int ti = i;

                    // Set before the collapse starts so getGroupView draws the rotating arrow; the
                    // callback clears it when the animation ends.
                    getGroup(ti).setIsCollapseAnimated(true);
                    m_parentListView.collapseGroupWithAnimation(i, new ICallback() {

                        @Override
                        public void callback() {
                            getGroup(ti).setIsCollapseAnimated(false);
                        }
                    });
                }
            }

            // expand or collapse the selected group
            if (parent.isGroupExpanded(groupPosition)) {
                // An open group is closed with the collapse animation, flag first and cleared in
                // the callback.
                getGroup(groupPosition).setIsCollapseAnimated(true);
                m_parentListView.collapseGroupWithAnimation(groupPosition, new ICallback() {

                    @Override
                    public void callback() {
                        getGroup(groupPosition).setIsCollapseAnimated(false);
                    }
                });
            } else {
                // A closed group is opened; onGroupExpand sets the same flag again when the list
                // reports the expansion.
                getGroup(groupPosition).setIsExpandAnimated(true);
                m_parentListView.expandGroupWithAnimation(groupPosition, new ICallback() {

                    @Override
                    public void callback() {
                        getGroup(groupPosition).setIsExpandAnimated(false);
                    }
                });


            }

            // unlock the view after 500 miliseconds
            m_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread after 500 ms, matching the arrow rotation time, and
                    // only then are taps accepted again.
                    mIsAnimating = false;
                }
            }, 500);

        }
        //return true to prevent automatic collapsing and expanding (done by animation)
        return true;
    }

}
