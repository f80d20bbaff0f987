/*
 * Lists the request names the app uses for its server calls, grouped by feature: accounts and
 * sign-in, knowledge articles, psychological tests, diaries with their comments, follows and
 * collections, consultations and saved addresses, and the shop's products, cart, orders and
 * coupons. Each value is a bare name ending in ".do" with no host or path. Only the first two
 * constants are final; every other one is a mutable static field, so a reassignment anywhere
 * changes the name that every later reader gets.
 */
package com.config;

public class URLUtils {
	/**
	 * Being final, this constant and UPDATE below are compile-time constants, so their values are
	 * inlined into the code that reads them.
	 */
	public static final String GET_PAYED_SERVICE_ORDER = "getPayedServiceOrder.do";
	public static final String UPDATE = "updateversion.do";
	/**
	 * GET_RANDOM_CODE and GET_RANDOM_CODE_RESET are distinct names, so registration and password
	 * reset each have their own code request and their own validation path.
	 */
	public static String GET_RANDOM_CODE = "getRandomCode.do";
	public static String VALIDATE_RANDOM_CODE = "validateRandomCode.do";
	public static String REG_USER = "reguser.do";
	public static String USER_RESET_PWD = "userResetPwd.do";
	public static String GET_RANDOM_CODE_RESET = "getRandomCodeForResetPwd.do";
	public static String UPDATE_PASSWORD = "updatePassword.do";
	public static String UPDATE_USER_HEAD = "updateUserHeadImg.do";
	public static String LOGIN = "login.do";
	public static String UPDATE_USER = "updateUser.do";
	public static String IS_REGISTER_OTHER_LOGIN = "isRegisterForOtherLogin.do";
	public static String SAVE_CLIENT_INFO = "saveClientInfo.do";
	public static String GET_RONG_TOKEN = "getUsersRongCloudToken.do";
	public static String CATEGORY_LIST = "queryKnowledgeTypeList.do";
	public static String KNOWLEDGE_LIST = "queryKnowledgeList.do";
	public static String KNOWLEDGE_DETAIL = "queryKnowledgeDetail.do";
	
	/**
	 * Spellings such as "querry" and "Detial" are part of the names as written, and changing them
	 * changes the request name itself.
	 */
	public static String TEST_LIST = "querryPsychtestList.do";
	public static String QUESTION_LIST = "querryPsychQuestionList.do";
	public static String TEST_RESULT = "querryPsychResult.do";
	public static String MY_TEST_LIST = "myPsychtestList.do";
	public static String MY_TEST_DETAIL = "myPsychtestDetial.do";
	
	/**
	 * Diary groups, diaries, medical records, diary comments, search and follow calls share this
	 * block.
	 */
	public static String ADD_DIARY_GROUP = "addDiaryGroup.do";
	public static String MEDICAL_LIST = "querryMedicalRecordList.do";
	public static String MEDICAL_GROUP_LIST = "querySymptomGroupAndSymptomList.do";
	public static String DIARY_GROUP_LIST = "querryDiaryGroupList.do";
	public static String RELEASE_DIARY = "releaseDiary.do";
	public static String DIARY_DETAIL = "querryDiaryDetail.do";
	public static String DEL_DIARY_GROUP = "delDiaryGroup.do";
	public static String DIARY_LIST = "querryDiaryByGroupId.do";
	public static String DEL_DIARY = "delDiary.do";
	public static String ADD_MEDICAL_RECORD = "addMedicalRecord.do";
	public static String DEL_MEDICAL_RECORD = "delMedicalRecord.do";
	public static String ADD_DIARY_COMMENT = "addDiaryComment.do";
	public static String DIARY_COMMENT_LIST = "diaryCommentList.do";
	public static String SEARCH_DIARY = "searchDiary.do";
	public static String ADD_FOLLOW = "addFollow.do";
	public static String CANCEL_FOLLOW = "cancelFollow.do";
	public static String FANS_LIST = "queryFansList.do";
	public static String FOLLOW_LIST = "queryFollowList.do";
	
	/**
	 * Collecting, liking, profile and feed calls for diaries.
	 */
	public static String ADD_COLLECT = "addDiaryCollect.do";
	public static String COLLECT_LIST = "diaryCollectList.do";
	public static String DEL_COLLECT = "delMyCollectDiary.do";
	public static String DIARY_SUPPORT = "diarySupport.do";
	public static String QUERY_PERSON_INFO = "queryPersonInfo.do";
	public static String LIKE_ME_LIST = "likeMeList.do";
	public static String ALL_DIARY_LIST = "allDiarytList.do";
	public static String MY_FRIEND_LIST = "MyFriendDiaryList.do";
	
	/**
	 * Consultation and address-book calls; the address names use the spelling "Comuse" as written.
	 */
	public static String ADD_CONSULTATION = "addConsultation.do";
	public static String SAVE_ADDRESS = "saveCustomerComuseAddress.do";
	public static String QUERY_CUSTOMER_ADDRESS = "queryCustomerComuseAddress.do";
	public static String DEL_CUSTOMER_ADDRESS = "delCustomerComuseAddress.do";
	public static String SET_DEFAULT_ADDRESS = "setDefaultComuseAddress.do";
	public static String GET_DEFAULT_ADDRESS = "getDefaultComuseAddress.do";
	
	/**
	 * Shop calls run from browsing products through the cart, orders and payment status to
	 * comments, coupons and the account balance.
	 */
	public static String QUERY_PRODUCT_TYPE_LIST = "queryProductTypeList.do";
	public static String QUERY_PRODUCT_LIST = "queryProductList.do";
	public static String QUERY_PRODUCTINFO = "queryProductInfo.do";
	public static String GET_PRODUCT_COMMENT_LIST = "getProductCommentList.do";
	public static String SHOPPING_CAR_LIST = "shoppingCartList.do";
	public static String ADD_SHOPPING_CAR = "joinShoppingCart.do";
	public static String DELE_CAR_PRODUCT = "delCartProduct.do";
	public static String EMPTY_SHOPPING_CAR = "emptyShoppingCart.do";
	public static String CREATE_ORDER = "createOrder.do";
	public static String QUERY_ORDER_LIST = "queryOrderList.do";
	public static String DELE_ORDER = "delOrder.do";
	public static String CANCEL_ORDER = "cancelOrder.do";
	public static String GET_PAYED_ORDER = "getPayedOrder.do";
	public static String GET_ORDER_DETAIL = "getOrderDetail.do";
	public static String CONFIRM_RECEOPT = "confirmReceipt.do";
	public static String GET_ACCOUNT_MONEY = "getAccountMoney.do";
	public static String ADD_PRODUCT_COMMENT = "addProductComment.do";
	public static String GET_USER_COUPON = "getUserCoupon.do";
	public static String GET_MY_QUEEN_LIST = "getMyQueenList.do";
	public static String DEL_MY_QUEEN = "delMyQueen.do";
	public static String JUPINS_SIGN = "juPinSign.do";
	public static String GET_MYPAGER_PARAM = "getMyPageParam.do";
}
