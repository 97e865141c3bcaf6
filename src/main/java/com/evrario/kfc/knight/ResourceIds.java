package com.evrario.kfc.knight;

/**
 * Constant aliases of the app's R ids, grouped the way the views name them; the values are
 * R's, so they can be used in when/switch.
 */
public final class ResourceIds {

    /**
     * Holder of constants only; the private constructor keeps it from being instantiated, and each
     * nested class does the same.
     */
    private ResourceIds() {
    }

    /**
     * Ids looked up by the views of the home, help and order screens. A field name may appear only
     * once per class, but the same R id may appear in several classes: backArrow, titleText,
     * titleTv and tipsTv are also in Id, and btnCommit is also in id. Such aliases always hold the
     * same value, since each copies the same R field.
     */
    public static final class ViewIds {
        private ViewIds() {
        }
        /**
         * Every value here is just R.id under another path, so renaming or removing an id in a
         * layout breaks this line at build time, not at run time.
         */
        public static final int arrowIv = R.id.arrowIv;
        public static final int auditFailCl = R.id.auditFailCl;
        public static final int auditFailReasonTv = R.id.auditFailReasonTv;
        public static final int auditingCl = R.id.auditingCl;
        public static final int backArrow = R.id.backArrow;
        public static final int batchTakeoverTip = R.id.batchTakeoverTip;
        public static final int bigOrderLineIv = R.id.bigOrderLineIv;
        public static final int bottomBtn = R.id.bottomBtn;
        public static final int bottomCl = R.id.bottomCl;
        public static final int btnCommit = R.id.btnCommit;
        public static final int btnConfirm = R.id.btnConfirm;
        public static final int btnErrorOrder = R.id.btnErrorOrder;
        public static final int btnNext = R.id.btnNext;
        public static final int btnStartSend = R.id.btnStartSend;
        public static final int btnTakeOrder = R.id.btnTakeOrder;
        public static final int btn_reselect = R.id.btn_reselect;
        public static final int cardBigOrderInfo = R.id.cardBigOrderInfo;
        public static final int cardCl = R.id.cardCl;
        public static final int cardList = R.id.cardList;
        public static final int cardPushLl = R.id.cardPushLl;
        public static final int childNumTv = R.id.childNumTv;
        public static final int cityTv = R.id.cityTv;
        public static final int cityView = R.id.cityView;
        public static final int closeIv = R.id.closeIv;
        public static final int confirmWrapper = R.id.confirmWrapper;
        public static final int contentRl = R.id.contentRl;
        public static final int contentTv = R.id.contentTv;
        public static final int curOrNextWrapper = R.id.curOrNextWrapper;
        public static final int degreeTv = R.id.degreeTv;
        public static final int deliveryOrderNumContainerLl = R.id.deliveryOrderNumContainerLl;
        public static final int deliveryOrderNumTv = R.id.deliveryOrderNumTv;
        public static final int descTv = R.id.descTv;
        public static final int destWrapper = R.id.destWrapper;
        public static final int detailAddressView = R.id.detailAddressView;
        public static final int detailButton = R.id.detailButton;
        public static final int dialog_item_divider = R.id.dialog_item_divider;
        public static final int ePlateTv = R.id.ePlateTv;
        public static final int estimateDishesTimeViewWithLeftTime = R.id.estimateDishesTimeViewWithLeftTime;
        public static final int experienceTv = R.id.experienceTv;
        public static final int iconNavigateLeft = R.id.iconNavigateLeft;
        public static final int iconNavigateRight = R.id.iconNavigateRight;
        public static final int img_preview = R.id.img_preview;
        public static final int img_select = R.id.img_select;
        public static final int itemRiderInfo1 = R.id.itemRiderInfo1;
        public static final int itemRiderInfo2 = R.id.itemRiderInfo2;
        public static final int itemRiderInfo3 = R.id.itemRiderInfo3;
        public static final int ivIconCall = R.id.ivIconCall;
        public static final int ivIconCallConceal = R.id.ivIconCallConceal;
        public static final int ivIconSms = R.id.ivIconSms;
        public static final int ivOrderTypeInOrderCard = R.id.ivOrderTypeInOrderCard;
        public static final int lastStepBtn = R.id.lastStepBtn;
        public static final int leftTimeExpectTimeWrapper = R.id.leftTimeExpectTimeWrapper;
        public static final int leftTimeViewInCard = R.id.leftTimeViewInCard;
        public static final int leftTimeWrapper = R.id.leftTimeWrapper;
        public static final int leftWrapper = R.id.leftWrapper;
        public static final int llCard = R.id.llCard;
        public static final int nativePlaceTv = R.id.nativePlaceTv;
        public static final int navigateWrapper = R.id.navigateWrapper;
        public static final int optionContainer = R.id.optionContainer;
        public static final int orderCardView = R.id.orderCardView;
        public static final int orderCountViewInOrderCard = R.id.orderCountViewInOrderCard;
        public static final int orderDetailSv = R.id.orderDetailSv;
        public static final int orderInfoView = R.id.orderInfoView;
        public static final int phoneTv = R.id.phoneTv;
        public static final int priceViewInCard = R.id.priceViewInCard;
        public static final int pushTipsTv = R.id.pushTipsTv;
        public static final int pushTv = R.id.pushTv;
        public static final int qrCodeIv = R.id.qrCodeIv;
        /**
         * Separate from searchRv; this one is the generic list id.
         */
        public static final int recyclerView = R.id.recyclerView;
        public static final int riderInfoView = R.id.riderInfoView;
        public static final int riderTypeView = R.id.riderTypeView;
        public static final int rightText = R.id.rightText;
        public static final int searchCl = R.id.searchCl;
        /**
         * Read by HelpSearchActivity to find its search box.
         */
        public static final int searchEt = R.id.searchEt;
        public static final int searchRv = R.id.searchRv;
        public static final int starTv = R.id.starTv;
        public static final int stationTv = R.id.stationTv;
        public static final int stationView = R.id.stationView;
        public static final int subOrderNumTv = R.id.subOrderNumTv;
        public static final int supplierTv = R.id.supplierTv;
        public static final int supplierView = R.id.supplierView;
        public static final int tagOrderView = R.id.tagOrderView;
        public static final int tips = R.id.tips;
        public static final int tipsTv = R.id.tipsTv;
        public static final int titleText = R.id.titleText;
        public static final int titleTv = R.id.titleTv;
        public static final int tvArriveShop = R.id.tvArriveShop;
        public static final int tvCurOrNextTask = R.id.tvCurOrNextTask;
        public static final int tvDest = R.id.tvDest;
        public static final int tvExpectTime = R.id.tvExpectTime;
        public static final int tvGoLogin = R.id.tvGoLogin;
        public static final int tvNavigateDetail = R.id.tvNavigateDetail;
        public static final int tvNavigateMain = R.id.tvNavigateMain;
        public static final int tvNum = R.id.tvNum;
        public static final int tvOrderCash = R.id.tvOrderCash;
        public static final int tvOrderCount = R.id.tvOrderCount;
        public static final int tvType = R.id.tvType;
        public static final int tvUnCountTc = R.id.tvUnCountTc;
        public static final int tvUnit = R.id.tvUnit;
        public static final int tvUserName = R.id.tvUserName;
        /**
         * The Conceal ids are separate views with their own values; look up the plain and the
         * Conceal view separately.
         */
        public static final int tvUserNameConceal = R.id.tvUserNameConceal;
        public static final int tvUserPhone = R.id.tvUserPhone;
        public static final int tvUserPhoneConceal = R.id.tvUserPhoneConceal;
        public static final int tv_dialog_item = R.id.tv_dialog_item;
        public static final int typeTv = R.id.typeTv;
        public static final int userInfoWrapper = R.id.userInfoWrapper;
        public static final int userInfoWrapperConceal = R.id.userInfoWrapperConceal;
        public static final int versionTv = R.id.versionTv;
        public static final int viewRewardMoney = R.id.viewRewardMoney;
        public static final int viewRewardTimes = R.id.viewRewardTimes;
        public static final int viewSeparate = R.id.viewSeparate;
        public static final int viewTopMargin = R.id.viewTopMargin;
        public static final int waterIv = R.id.waterIv;
        /**
         * The fields from here on are a second alphabetical run; a new id can go in either run, as
         * order has no effect on the values.
         */
        public static final int callRiderIv = R.id.callRiderIv;
        public static final int childOrderItem = R.id.childOrderItem;
        public static final int commitBtn = R.id.commitBtn;
        public static final int degreeView = R.id.degreeView;
        public static final int experienceView = R.id.experienceView;
        public static final int indicator = R.id.indicator;
        public static final int ivArrowInOrderCount = R.id.ivArrowInOrderCount;
        public static final int iv_expand = R.id.iv_expand;
        public static final int keyTv = R.id.keyTv;
        public static final int mAddressText = R.id.mAddressText;
        public static final int mBackImage = R.id.mBackImage;
        public static final int mLocationImg = R.id.mLocationImg;
        public static final int mMapView = R.id.mMapView;
        public static final int mNameLl = R.id.mNameLl;
        public static final int mNameText = R.id.mNameText;
        public static final int mNativeMapLayout = R.id.mNativeMapLayout;
        public static final int mRoleImg = R.id.mRoleImg;
        public static final int mStateImg = R.id.mStateImg;
        public static final int mUserNameTv = R.id.mUserNameTv;
        public static final int mUserPhoneTv = R.id.mUserPhoneTv;
        public static final int mWebView = R.id.mWebView;
        public static final int modifyWrapper = R.id.modifyWrapper;
        public static final int nativePlaceView = R.id.nativePlaceView;
        public static final int oldKeyTv = R.id.oldKeyTv;
        public static final int oldValueTv = R.id.oldValueTv;
        public static final int orderNumWrapper = R.id.orderNumWrapper;
        public static final int placeHolderTv = R.id.placeHolderTv;
        public static final int plateView = R.id.plateView;
        public static final int rightIv = R.id.rightIv;
        public static final int tabTitleTv = R.id.tabTitleTv;
        public static final int timeTv = R.id.timeTv;
        public static final int tvCountInOrderCount = R.id.tvCountInOrderCount;
        public static final int tvOrderNum = R.id.tvOrderNum;
        public static final int tvRiderName = R.id.tvRiderName;
        public static final int tvRiderPhone = R.id.tvRiderPhone;
        public static final int valueTv = R.id.valueTv;
    }

    /**
     * Second group of aliases. Its name differs from the next class only by letter case, so
     * imports and qualified names must spell it exactly.
     */
    public static final class Id {
        private Id() {
        }
        /**
         * Same value as ViewIds.backArrow; either path finds the same view.
         */
        public static final int backArrow = R.id.backArrow;
        public static final int bigOrderDetailDivideIv = R.id.bigOrderDetailDivideIv;
        public static final int bigOrderDetaillineIv = R.id.bigOrderDetaillineIv;
        public static final int bigOrderDivideIvInPriceView = R.id.bigOrderDivideIvInPriceView;
        public static final int bigOrderlineIvInPriceView = R.id.bigOrderlineIvInPriceView;
        public static final int cb_agreement = R.id.cb_agreement;
        public static final int ensureTv = R.id.ensureTv;
        public static final int firstTitleTv = R.id.firstTitleTv;
        public static final int goTv = R.id.goTv;
        public static final int iconBigOrderInPriceView = R.id.iconBigOrderInPriceView;
        public static final int iconDetailBigOrder = R.id.iconDetailBigOrder;
        public static final int isChildItemTvInPriceView = R.id.isChildItemTvInPriceView;
        public static final int isDetailChildItemTv = R.id.isDetailChildItemTv;
        public static final int isDetailMotherTv = R.id.isDetailMotherTv;
        public static final int isMotherTvInPriceView = R.id.isMotherTvInPriceView;
        public static final int orderDetailTotalTv = R.id.orderDetailTotalTv;
        public static final int orderTotalTvInPriceView = R.id.orderTotalTvInPriceView;
        public static final int privacyCl = R.id.privacyCl;
        public static final int registerCl = R.id.registerCl;
        /**
         * shadowStep1 and shadowStep2 are two distinct ids; do not merge them.
         */
        public static final int shadowStep1 = R.id.shadowStep1;
        public static final int shadowStep2 = R.id.shadowStep2;
        public static final int startTv = R.id.startTv;
        public static final int statusIv = R.id.statusIv;
        public static final int statusTv = R.id.statusTv;
        public static final int tipsTv = R.id.tipsTv;
        public static final int titleText = R.id.titleText;
        public static final int titleTv = R.id.titleTv;
        public static final int tvLeftInLeftTimeView = R.id.tvLeftInLeftTimeView;
        public static final int tvNumInLeftTimeView = R.id.tvNumInLeftTimeView;
        public static final int tvPriceInPriceView = R.id.tvPriceInPriceView;
        public static final int tvRightInLeftTimeView = R.id.tvRightInLeftTimeView;
    }

    /**
     * Third group, the lowercase id. Kotlin and Java treat it as a class distinct from Id.
     */
    public static final class id {
        private id() {
        }
        public static final int ageTv = R.id.ageTv;
        public static final int agreementCb = R.id.agreementCb;
        public static final int backCl = R.id.backCl;
        public static final int backIv = R.id.backIv;
        public static final int backTipsTv = R.id.backTipsTv;
        /**
         * Same value as ViewIds.btnCommit.
         */
        public static final int btnCommit = R.id.btnCommit;
        public static final int cardNumTv = R.id.cardNumTv;
        public static final int contentCl = R.id.contentCl;
        public static final int frontCl = R.id.frontCl;
        public static final int frontIv = R.id.frontIv;
        public static final int frontTipsTv = R.id.frontTipsTv;
        public static final int genderTv = R.id.genderTv;
        public static final int inputAccount = R.id.inputAccount;
        public static final int inputPassword = R.id.inputPassword;
        public static final int inputPasswordConfirm = R.id.inputPasswordConfirm;
        public static final int nameEditIcon = R.id.nameEditIcon;
        public static final int nameEditTint = R.id.nameEditTint;
        public static final int nameTv = R.id.nameTv;
        public static final int nextTv = R.id.nextTv;
        public static final int numberEditIcon = R.id.numberEditIcon;
        public static final int numberEditTint = R.id.numberEditTint;
        public static final int numberTv = R.id.numberTv;
        public static final int privacyLinkTv = R.id.privacyLinkTv;
        public static final int registerLinkTv = R.id.registerLinkTv;
    }

    /**
     * Styleable attribute arrays. The field holds the same array object as R.styleable, not a
     * copy. Index it with the matching R.styleable index constants.
     */
    public static final class Styleable {
        private Styleable() {
        }
        public static final int[] HomePageDrawerOptionView = R.styleable.HomePageDrawerOptionView;
        public static final int[] ViewMyPerformanceItem = R.styleable.ViewMyPerformanceItem;
    }

    /**
     * Kept apart from Styleable; InfoInputView is only reachable through this class.
     */
    public static final class StyleableIds {
        private StyleableIds() {
        }
        /**
         * Same array object as R.styleable.InfoInputView, so the R.styleable.InfoInputView_ index
         * constants apply to it.
         */
        public static final int[] InfoInputView = R.styleable.InfoInputView;
    }
}
