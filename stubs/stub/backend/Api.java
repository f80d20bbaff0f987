/* Part of the stand-in for the app's backend server (see BackendServer): the *.do endpoints, computed from the Store. */
package stub.backend;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.backend.Multipart.FilePart;
import stub.backend.Store.*;

/**
 * The endpoints of the contract (../shared/notes/server-contract.md §3), each computed from the
 * store. Each handler gets the request's fields and files and returns the JSON object to send.
 * Entity values are JSON strings; resultCode and total/totalCount are JSON integers.
 */
final class Api {

	/** A parsed request: text fields (form or multipart), file parts, and the Host header. */
	static final class Request {
		final Map<String, String> fields = new HashMap<>();
		final Map<String, List<FilePart>> files = new HashMap<>();
		String host;

		/** The field's value, or null when it is missing or empty. */
		String get(String key) {
			String v = fields.get(key);
			return v == null || v.isEmpty() ? null : v;
		}

		List<FilePart> files(String name) {
			return files.getOrDefault(name, new ArrayList<>());
		}
	}

	interface Handler {
		Map<String, Object> handle(Request r) throws Exception;
	}

	private static final DateTimeFormatter T = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final Gson GSON = new Gson();

	private final Store store;
	private final Map<String, Handler> routes = new HashMap<>();

	Api(Store store) {
		this.store = store;
		// 3.1 account
		routes.put("login.do", this::login);
		routes.put("getUsersRongCloudToken.do", this::rongToken);
		routes.put("isRegisterForOtherLogin.do", this::isRegisterForOtherLogin);
		routes.put("getRandomCode.do", this::getRandomCode);
		routes.put("getRandomCodeForResetPwd.do", this::getRandomCodeForReset);
		routes.put("validateRandomCode.do", this::validateRandomCode);
		routes.put("reguser.do", this::reguser);
		routes.put("userResetPwd.do", this::userResetPwd);
		routes.put("updatePassword.do", this::updatePassword);
		// 3.2 app and device
		routes.put("saveClientInfo.do", this::saveClientInfo);
		routes.put("updateversion.do", this::updateVersion);
		// 3.3 profile and social
		routes.put("queryPersonInfo.do", this::queryPersonInfo);
		routes.put("updateUserHeadImg.do", this::updateUserHeadImg);
		routes.put("updateUser.do", this::updateUser);
		routes.put("addFollow.do", this::addFollow);
		routes.put("cancelFollow.do", this::cancelFollow);
		routes.put("queryFansList.do", r -> fansOrFollows(r, true));
		routes.put("queryFollowList.do", r -> fansOrFollows(r, false));
		routes.put("addConsultation.do", this::addConsultation);
		// 3.4 symptoms and medical records
		routes.put("querySymptomGroupAndSymptomList.do", this::symptomGroups);
		routes.put("querryMedicalRecordList.do", this::medicalRecordList);
		routes.put("addMedicalRecord.do", this::addMedicalRecord);
		routes.put("delMedicalRecord.do", this::delMedicalRecord);
		// 3.5 diaries, comments, likes, collections
		routes.put("addDiaryGroup.do", this::addDiaryGroup);
		routes.put("querryDiaryGroupList.do", this::diaryGroupList);
		routes.put("delDiaryGroup.do", this::delDiaryGroup);
		routes.put("querryDiaryByGroupId.do", this::diaryByGroupId);
		routes.put("delDiary.do", this::delDiary);
		routes.put("releaseDiary.do", this::releaseDiary);
		routes.put("querryDiaryDetail.do", this::diaryDetail);
		routes.put("diaryCommentList.do", this::diaryCommentList);
		routes.put("addDiaryComment.do", this::addDiaryComment);
		routes.put("addDiaryCollect.do", this::addDiaryCollect);
		routes.put("diarySupport.do", this::diarySupport);
		routes.put("diaryCollectList.do", this::diaryCollectList);
		routes.put("delMyCollectDiary.do", this::delMyCollectDiary);
		routes.put("searchDiary.do", this::searchDiary);
		routes.put("allDiarytList.do", this::allDiaryList);
		// 3.6 psych tests
		routes.put("querryPsychtestList.do", this::psychTestList);
		routes.put("querryPsychQuestionList.do", this::psychQuestionList);
		routes.put("querryPsychResult.do", this::psychResult);
		routes.put("myPsychtestList.do", this::myPsychTestList);
		routes.put("myPsychtestDetial.do", this::myPsychTestDetail);
		// 3.7 knowledge and topics
		routes.put("queryKnowledgeTypeList.do", this::knowledgeTypeList);
		routes.put("queryKnowledgeList.do", this::knowledgeList);
		routes.put("queryKnowledgeDetail.do", this::knowledgeDetail);
		routes.put("releaseQueen.do", this::releaseQueen);
		// 3.8 in the code, never run today
		routes.put("getMyPageParam.do", r -> store.user(r.get("userBean.userId")) != null ? ok() : fail(1, "用户不存在"));
		routes.put("addProductComment.do", r -> put(put(ok(), "total", 0), "list", new ArrayList<>()));
	}

	/** The handler for an endpoint name such as "login.do", or null. */
	Handler route(String name) {
		return routes.get(name);
	}

	// ---------------------------------------------------------------- 3.1 account

	private Map<String, Object> login(Request r) throws Exception {
		String aesstr = r.get("aesstr");
		if (aesstr == null || !aesstr.endsWith(store.aesSuffix)) {
			return fail(4, "登录失败");
		}
		String plain;
		try {
			plain = aesDecrypt(aesstr.substring(0, aesstr.length() - store.aesSuffix.length()), store.aesSeed);
		} catch (Exception e) {
			return fail(4, "登录失败");
		}
		int colon = plain.indexOf(':');
		if (colon < 0) {
			return fail(4, "登录失败");
		}
		String mobile;
		try {
			mobile = URLDecoder.decode(plain.substring(0, colon), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return fail(4, "登录失败");
		}
		User u = store.userByMobile(mobile);
		if (u == null) {
			return fail(3, "账户不存在");
		}
		if (!u.password.equals(plain.substring(colon + 1))) {
			return fail(2, "密码输入不正确");
		}
		String today = LocalDate.now().toString();
		String loggedToday = today.equals(u.lastLoginDate) ? "1" : "0";
		u.lastLoginDate = today;
		u.pushRegId = or(r.get("pushRegId"), u.pushRegId);
		u.deviceToken = or(r.get("deviceToken"), u.deviceToken);
		u.systype = or(r.get("systype"), u.systype);
		if (u.token.isEmpty()) {
			u.token = UUID.randomUUID().toString().replace("-", "");
		}
		return put(put(ok(), "isCurrDateLogined", loggedToday), "user", userObj(u));
	}

	/** Decrypts lowercase (or uppercase) hex with AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256(seed). */
	static String aesDecrypt(String hex, String seed) throws Exception {
		if (hex.isEmpty() || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("bad hex");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("bad hex");
			}
			data[i] = (byte) (hi << 4 | lo);
		}
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	private Map<String, Object> rongToken(Request r) {
		User u = store.user(r.get("userIds"));
		if (u == null) {
			return put(fail(1, "用户不存在"), "tokens", "-1");
		}
		if (u.rongToken.isEmpty()) {
			// The IM user id the token names, then a random secret; the RongIM stand-in reads the id.
			u.rongToken = "sunsgo" + u.userId + ":" + UUID.randomUUID().toString().replace("-", "");
		}
		return put(ok(), "tokens", u.rongToken);
	}

	private Map<String, Object> isRegisterForOtherLogin(Request r) {
		String type = r.get("userBean.loginType");
		String bindId = r.get("userBean.loginBindId");
		if (type == null || bindId == null) {
			return fail(1, "参数错误");
		}
		User u = userByBind(type, bindId);
		if (u == null) {
			return put(ok(), "isRegister", "0");
		}
		return put(put(put(ok(), "isRegister", "1"), "mobile", u.mobile), "showPassword", u.password);
	}

	private Map<String, Object> getRandomCode(Request r) {
		String mobile = r.get("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail(1, "短信发送失败");
		}
		if (store.userByMobile(mobile) != null) {
			return fail(3, "账户已存在");
		}
		store.newSmsCode(mobile, "register");
		return ok();
	}

	private Map<String, Object> getRandomCodeForReset(Request r) {
		String mobile = r.get("mobile");
		if (mobile == null || store.userByMobile(mobile) == null) {
			return fail(1, "短信发送失败");
		}
		store.newSmsCode(mobile, "reset");
		return ok();
	}

	private Map<String, Object> validateRandomCode(Request r) {
		String mobile = r.get("mobile");
		String code = r.get("randomCodeParams");
		if (mobile == null || code == null) {
			return fail(1, "验证失败");
		}
		if (store.userByMobile(mobile) != null) {
			return fail(5, "用户已存在");
		}
		SmsCode sc = store.smsCode(mobile, "register");
		if (sc == null) {
			return fail(2, "验证码错误");
		}
		if (sc.expiresAt < System.currentTimeMillis()) {
			return fail(3, "验证码过期");
		}
		if (!sc.code.equals(code)) {
			return fail(2, "验证码错误");
		}
		sc.verified = true;
		return ok();
	}

	private Map<String, Object> reguser(Request r) {
		String mobile = r.get("userBean.mobile");
		String password = r.get("userBean.passWord");
		String loginType = or(r.get("userBean.loginType"), "0");
		String bindId = or(r.get("userBean.loginBindId"), "");
		if (mobile == null || password == null || !loginType.matches("[0-3]")) {
			return fail(1, "参数错误");
		}
		if (store.userByMobile(mobile) != null || (!bindId.isEmpty() && userByBind(loginType, bindId) != null)) {
			return fail(2, "该手机账户已存在");
		}
		SmsCode sc = store.smsCode(mobile, "register");
		if (sc == null || !sc.verified || sc.expiresAt < System.currentTimeMillis()) {
			return fail(1, "验证码未验证或已过期");
		}
		User u = new User();
		u.userId = store.nextId("user");
		u.mobile = mobile;
		u.password = password;
		u.loginType = loginType;
		u.loginBindId = bindId;
		u.nickName = or(r.get("userBean.nickName"), "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
		u.userImage = "";
		List<FilePart> head = r.files("headImageFile");
		if (!head.isEmpty()) {
			u.userImage = store.saveUpload("head", u.userId, head.get(0));
		}
		u.sex = "1";
		u.birthday = "";
		u.signature = "";
		u.provinceId = or(r.get("userBean.provinceId"), "");
		u.cityId = or(r.get("userBean.cityId"), "");
		u.areaId = or(r.get("userBean.areaId"), "");
		u.token = "";
		u.rongToken = "";
		u.pushRegId = "";
		u.deviceToken = "";
		u.systype = or(r.get("userBean.systype"), "");
		u.lastLoginDate = "";
		u.createdAt = System.currentTimeMillis();
		store.users.add(u);
		store.removeSmsCode(mobile, "register");
		return ok();
	}

	private Map<String, Object> userResetPwd(Request r) {
		String mobile = r.get("mobile");
		String password = r.get("password");
		User u = mobile == null ? null : store.userByMobile(mobile);
		if (u == null || password == null) {
			return fail(1, "重置失败");
		}
		SmsCode sc = store.smsCode(mobile, "reset");
		if (sc == null || !sc.code.equals(r.get("randomCodeParams"))) {
			return fail(2, "验证码错误");
		}
		if (sc.expiresAt < System.currentTimeMillis()) {
			return fail(3, "验证码超时");
		}
		u.password = password;
		store.removeSmsCode(mobile, "reset");
		return ok();
	}

	private Map<String, Object> updatePassword(Request r) {
		User u = store.user(r.get("userBean.userId"));
		String newPassword = r.get("userBean.newPassWord");
		if (u == null || !u.mobile.equals(r.get("userBean.userName")) || newPassword == null) {
			return fail(1, "修改失败");
		}
		if (!u.password.equals(r.get("userBean.passWord"))) {
			return fail(2, "原密码输入错误");
		}
		u.password = newPassword;
		return ok();
	}

	/** UserObj: never the password; rongCloudId is "sunsgo" + userId. */
	private static Map<String, Object> userObj(User u) {
		return row("userId", u.userId, "mobile", u.mobile, "loginType", u.loginType, "loginBindId", u.loginBindId,
				"token", u.token, "signature", u.signature, "rongCloudId", "sunsgo" + u.userId, "nickName", u.nickName,
				"userImage", u.userImage, "sex", u.sex, "areaId", u.areaId, "cityId", u.cityId, "provinceId", u.provinceId,
				"birthday", u.birthday);
	}

	private User userByBind(String loginType, String bindId) {
		for (User u : store.users) {
			if (u.loginType.equals(loginType) && u.loginBindId.equals(bindId)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 3.2 app and device

	private Map<String, Object> saveClientInfo(Request r) {
		Map<String, String> info = new LinkedHashMap<>();
		info.put("id", store.nextId("clientInfo"));
		for (String k : new String[] {"sysversion", "apkversion", "systype", "imsi", "imei", "device", "manufacturer", "operators", "resolution", "networking"}) {
			info.put(k, or(r.get(k), ""));
		}
		info.put("createtime", t(System.currentTimeMillis()));
		store.clientInfos.add(info);
		return ok();
	}

	private Map<String, Object> updateVersion(Request r) {
		VersionInfo v = store.versions.get(or(r.get("systype"), "android"));
		if (v == null) {
			return ok();
		}
		String url = or(v.updateurl, "");
		if (!url.isEmpty() && !url.startsWith("http")) {
			url = "http://" + r.host + "/app/" + (url.startsWith("/") ? url.substring(1) : url);
		}
		Map<String, Object> obj = row("versionCode", v.versionCode, "title", v.title, "memo", v.memo, "updateurl", url);
		obj.put("tenantid", v.tenantid);
		return put(ok(), "updateversion", obj);
	}

	// ---------------------------------------------------------------- 3.3 profile and social

	private Map<String, Object> queryPersonInfo(Request r) {
		User u = store.user(r.get("userId"));
		if (u == null) {
			return fail(1, "用户不存在");
		}
		List<Diary> published = userDiaries(u.userId);
		String last = published.isEmpty() ? "" : t(published.get(0).createdAt);
		String lastDesc = published.isEmpty() ? "" : timeSpaceDesc(published.get(0).createdAt);
		long fans = store.follows.stream().filter(f -> f.toUserId.equals(u.userId)).count();
		long attention = store.follows.stream().filter(f -> f.userId.equals(u.userId)).count();
		return put(ok(), "userInfoMap", row("userId", u.userId, "userImage", u.userImage, "nickName", u.nickName, "sex", u.sex,
				"MajorDisease", majorDisease(u.userId), "signature", u.signature, "mobile", u.mobile, "birthday", u.birthday,
				"lastDiaryTime", last, "diaryCount", published.size(), "provinceId", u.provinceId, "cityId", u.cityId,
				"areaId", u.areaId, "attentionNum", attention, "fansNum", fans, "timeSpaceDesc", lastDesc));
	}

	private Map<String, Object> updateUserHeadImg(Request r) {
		User u = store.user(r.get("userBean.userId"));
		List<FilePart> head = r.files("headImageFile");
		if (u == null || head.isEmpty()) {
			return fail(1, "头像上传失败");
		}
		u.userImage = store.saveUpload("head", u.userId, head.get(0));
		return put(ok(), "userImage", u.userImage);
	}

	private Map<String, Object> updateUser(Request r) {
		User u = store.user(r.get("userBean.userId"));
		if (u == null) {
			return fail(1, "用户不存在");
		}
		u.nickName = or(r.get("userBean.nickName"), u.nickName);
		String sex = r.get("userBean.sex");
		if ("1".equals(sex) || "2".equals(sex)) {
			u.sex = sex;
		}
		u.birthday = or(r.get("userBean.birthday"), u.birthday);
		u.signature = or(r.get("userBean.signature"), u.signature);
		u.provinceId = or(r.get("userBean.provinceId"), u.provinceId);
		u.cityId = or(r.get("userBean.cityId"), u.cityId);
		u.areaId = or(r.get("userBean.areaId"), u.areaId);
		u.systype = or(r.get("systype"), u.systype);
		return ok();
	}

	private Map<String, Object> addFollow(Request r) {
		String me = r.get("userBean.userId");
		String to = r.get("userBean.toUserId");
		if (store.user(me) == null || store.user(to) == null || me.equals(to)) {
			return fail(1, "关注失败");
		}
		if (store.follows(me, to)) {
			return fail(2, "您已关注过了");
		}
		Follow f = new Follow();
		f.userId = me;
		f.toUserId = to;
		f.createdAt = System.currentTimeMillis();
		store.follows.add(f);
		return ok();
	}

	private Map<String, Object> cancelFollow(Request r) {
		String me = r.get("userBean.userId");
		String to = r.get("userBean.toUserId");
		boolean removed = store.follows.removeIf(f -> f.userId.equals(me) && f.toUserId.equals(to));
		return removed ? ok() : fail(1, "取消关注失败");
	}

	private Map<String, Object> fansOrFollows(Request r, boolean fans) {
		String id = or(r.get("userBean.userId"), "");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = store.follows.size() - 1; i >= 0; i--) {
			Follow f = store.follows.get(i);
			String other = fans ? (f.toUserId.equals(id) ? f.userId : null) : (f.userId.equals(id) ? f.toUserId : null);
			User o = other == null ? null : store.user(other);
			if (o != null) {
				String major = majorDisease(o.userId);
				String mutual = fans ? flag(store.follows(id, o.userId)) : flag(store.follows(o.userId, id));
				rows.add(row("userId", o.userId, "userImage", o.userImage, "nickName", o.nickName, "signature", o.signature,
						"isMutualConcern", mutual, "MajorDisease", major, "symptomName", major));
			}
		}
		return paged(ok(), r, "list", rows);
	}

	private Map<String, Object> addConsultation(Request r) {
		String content = r.get("consultationBean.content");
		if (content == null) {
			return fail(1, "内容不能为空");
		}
		Consultation c = new Consultation();
		c.id = store.nextId("consultation");
		c.userid = or(r.get("consultationBean.userid"), "");
		c.mobile = or(r.get("consultationBean.mobile"), "");
		c.content = content;
		c.image = or(r.get("consultationBean.image"), "");
		c.systype = or(r.get("consultationBean.systype"), "");
		c.createdAt = System.currentTimeMillis();
		store.consultations.add(c);
		return ok();
	}

	private String majorDisease(String userId) {
		MedicalRecord newest = null;
		for (MedicalRecord m : store.medicalRecords) {
			if (m.userId.equals(userId)) {
				newest = m;
			}
		}
		return newest == null ? "" : newest.symptomName;
	}

	// ---------------------------------------------------------------- 3.4 symptoms and medical records

	private Map<String, Object> symptomGroups(Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (SymptomGroup g : store.symptomGroups) {
			List<Map<String, Object>> symptoms = new ArrayList<>();
			for (Symptom s : g.symptoms) {
				symptoms.add(row("symptomId", s.symptomId, "symptomName", s.symptomName));
			}
			rows.add(row("groupId", g.groupId, "groupName", g.groupName, "symptomList", GSON.toJson(symptoms)));
		}
		return put(put(ok(), "total", rows.size()), "list", rows);
	}

	private Map<String, Object> medicalRecordList(Request r) {
		String userId = or(r.get("medicaRecordBean.userId"), "");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (MedicalRecord m : store.medicalRecords) {
			if (m.userId.equals(userId)) {
				rows.add(medicalRow(m));
			}
		}
		return put(put(ok(), "total", rows.size()), "medicalRecordList", rows);
	}

	private Map<String, Object> addMedicalRecord(Request r) {
		User u = store.user(r.get("medicaRecordBean.userId"));
		Symptom s = store.symptom(r.get("medicaRecordBean.symptomId"));
		if (u == null || s == null) {
			return fail(1, "保存失败");
		}
		String id = or(r.get("medicaRecordBean.medicaRecordId"), "0");
		MedicalRecord m;
		if (id.equals("0")) {
			m = new MedicalRecord();
			m.medicaRecordId = store.nextId("medicalRecord");
			m.userId = u.userId;
			m.createdAt = System.currentTimeMillis();
			store.medicalRecords.add(m);
		} else {
			m = store.medicalRecord(id);
			if (m == null || !m.userId.equals(u.userId)) {
				return fail(1, "病历不存在");
			}
		}
		m.symptomId = s.symptomId;
		m.symptomName = s.symptomName;
		m.diseaseAge = or(r.get("medicaRecordBean.diseaseAge"), "");
		m.attendHospital = or(r.get("medicaRecordBean.attendHospital"), "");
		m.attendDoctor = or(r.get("medicaRecordBean.attendDoctor"), "");
		m.symptomDesc = or(r.get("medicaRecordBean.symptomDesc"), "");
		return ok();
	}

	private Map<String, Object> delMedicalRecord(Request r) {
		MedicalRecord m = store.medicalRecord(r.get("medicaRecordBean.medicaRecordId"));
		if (m == null) {
			return fail(1, "病历不存在");
		}
		store.medicalRecords.remove(m);
		return ok();
	}

	private Map<String, Object> medicalRow(MedicalRecord m) {
		if (m == null) {
			return row("medicaRecordId", "", "diseaseAge", "", "attendHospital", "", "attendDoctor", "", "symptomDesc", "",
					"userId", "", "symptomName", "", "symptomId", "");
		}
		return row("medicaRecordId", m.medicaRecordId, "diseaseAge", m.diseaseAge, "attendHospital", m.attendHospital,
				"attendDoctor", m.attendDoctor, "symptomDesc", m.symptomDesc, "userId", m.userId, "symptomName", m.symptomName,
				"symptomId", m.symptomId);
	}

	// ---------------------------------------------------------------- 3.5 diaries, comments, likes, collections

	private Map<String, Object> addDiaryGroup(Request r) {
		User u = store.user(r.get("diaryBean.issueUserId"));
		String name = r.get("diaryBean.groupName");
		MedicalRecord m = store.medicalRecord(r.get("diaryBean.medicalRecordId"));
		if (u == null || name == null || m == null || !m.userId.equals(u.userId)) {
			return fail(1, "创建失败");
		}
		DiaryBook b = new DiaryBook();
		b.diaryGroupId = store.nextId("diaryGroup");
		b.userId = u.userId;
		b.groupName = name;
		b.medicaRecordId = m.medicaRecordId;
		b.createdAt = System.currentTimeMillis();
		store.diaryBooks.add(b);
		return ok();
	}

	private Map<String, Object> diaryGroupList(Request r) {
		String userId = or(r.get("diaryBean.issueUserId"), "");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = store.diaryBooks.size() - 1; i >= 0; i--) {
			DiaryBook b = store.diaryBooks.get(i);
			if (b.userId.equals(userId)) {
				MedicalRecord m = store.medicalRecord(b.medicaRecordId);
				rows.add(row("diaryGroupId", b.diaryGroupId, "groupName", b.groupName, "createtime", d(b.createdAt),
						"medicaRecordId", b.medicaRecordId, "symptomName", m == null ? "" : m.symptomName));
			}
		}
		return put(ok(), "diaryGroupList", rows);
	}

	private Map<String, Object> delDiaryGroup(Request r) {
		DiaryBook b = store.diaryBook(r.get("diaryBean.diaryGroupId"));
		if (b == null) {
			return fail(1, "删除失败");
		}
		for (Diary d : new ArrayList<>(store.diaries)) {
			if (d.diaryGroupId.equals(b.diaryGroupId)) {
				store.removeDiary(d);
			}
		}
		store.diaryBooks.remove(b);
		return ok();
	}

	private Map<String, Object> diaryByGroupId(Request r) {
		DiaryBook b = store.diaryBook(r.get("diaryBean.diaryGroupId"));
		if (b == null) {
			return fail(1, "日记本不存在");
		}
		List<Map<String, Object>> rows = diaryRows(d -> d.diaryGroupId.equals(b.diaryGroupId));
		Map<String, Object> out = put(put(ok(), "total", rows.size()), "totalCount", rows.size());
		put(out, "medicaDetail", medicalRow(store.medicalRecord(b.medicaRecordId)));
		return put(out, "diaryList", rows);
	}

	private Map<String, Object> delDiary(Request r) {
		Diary d = store.diary(r.get("diaryBean.diaryId"));
		if (d == null) {
			return fail(1, "删除失败");
		}
		store.removeDiary(d);
		return ok();
	}

	private Map<String, Object> releaseDiary(Request r) {
		User u = store.user(r.get("diaryBean.issueUserId"));
		DiaryBook b = store.diaryBook(r.get("diaryBean.diaryGroupId"));
		String title = r.get("diaryBean.diaryTitle");
		if (u == null || b == null || !b.userId.equals(u.userId) || title == null) {
			return fail(1, "发布失败");
		}
		Diary d = new Diary();
		d.diaryId = store.nextId("diary");
		d.diaryGroupId = b.diaryGroupId;
		d.userId = u.userId;
		d.diaryTitle = title;
		d.diaryContent = or(r.get("diaryBean.diaryContent"), "");
		d.permissions = or(r.get("diaryBean.permissions"), "0");
		d.isDraft = or(r.get("diaryBean.isDraft"), "0");
		d.systype = or(r.get("diaryBean.systype"), "");
		for (FilePart p : r.files("diaryBean.imageItem")) {
			d.images.add(store.saveUpload("diary", d.diaryId, p));
		}
		d.createdAt = System.currentTimeMillis();
		store.diaries.add(d);
		return ok();
	}

	private Map<String, Object> diaryDetail(Request r) {
		Diary d = store.diary(r.get("diaryBean.diaryId"));
		if (d == null) {
			return fail(1, "日记不存在");
		}
		d.browseCount++;
		User a = author(d.userId);
		long supports = store.likes.stream().filter(l -> l.diaryId.equals(d.diaryId)).count();
		long comments = store.comments.stream().filter(c -> c.diaryId.equals(d.diaryId) && c.parentId.equals("0")).count();
		return put(ok(), "diaryDetail", row("userId", d.userId, "userImage", a.userImage, "nickName", a.nickName,
				"diaryContent", d.diaryContent, "createtime", t(d.createdAt), "browseCount", d.browseCount,
				"supportCount", supports, "commentCount", comments, "diaryTitle", d.diaryTitle, "imageArr", picArr(d.images)));
	}

	private Map<String, Object> diaryCommentList(Request r) {
		String diaryId = or(r.get("diaryBean.diaryId"), "");
		String parentId = or(r.get("diaryBean.parentId"), "0");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Comment c : store.comments) {
			if (c.diaryId.equals(diaryId) && c.parentId.equals(parentId)) {
				User a = author(c.userId);
				long replies = store.comments.stream().filter(x -> x.parentId.equals(c.commentId)).count();
				String pics = picArr(c.images);
				rows.add(row("userId", c.userId, "userImage", a.userImage, "nickName", a.nickName, "sex", a.sex,
						"comment_id", c.commentId, "comment_content", c.content, "createtime", t(c.createdAt),
						"showType", showType(c.images), "compshowpic", pics, "imageArr", pics, "reply_number", replies));
			}
		}
		return paged(ok(), r, "commentList", rows);
	}

	private Map<String, Object> addDiaryComment(Request r) {
		Diary d = store.diary(r.get("diaryBean.diaryId"));
		User u = store.user(r.get("diaryBean.issueUserId"));
		String parentId = or(r.get("diaryBean.parentId"), "0");
		String content = or(r.get("diaryBean.commentContent"), "");
		List<FilePart> images = r.files("diaryBean.imageItem");
		if (d == null || u == null) {
			return fail(1, "评论失败");
		}
		if (!parentId.equals("0")) {
			Comment parent = store.comment(parentId);
			if (parent == null || !parent.diaryId.equals(d.diaryId)) {
				return fail(1, "评论失败");
			}
		}
		if (content.isEmpty() && images.isEmpty()) {
			return fail(1, "评论内容不能为空");
		}
		Comment c = new Comment();
		c.commentId = store.nextId("comment");
		c.diaryId = d.diaryId;
		c.parentId = parentId;
		c.userId = u.userId;
		c.content = content;
		for (FilePart p : images) {
			c.images.add(store.saveUpload("comment", c.commentId, p));
		}
		c.createdAt = System.currentTimeMillis();
		store.comments.add(c);
		return ok();
	}

	private Map<String, Object> addDiaryCollect(Request r) {
		User u = store.user(r.get("diaryBean.issueUserId"));
		Diary d = store.diary(r.get("diaryBean.diaryId"));
		if (u == null || d == null) {
			return fail(1, "收藏失败");
		}
		for (Collect c : store.collects) {
			if (c.userId.equals(u.userId) && c.diaryId.equals(d.diaryId)) {
				return fail(2, "您已经收藏过了");
			}
		}
		Collect c = new Collect();
		c.collectId = store.nextId("collect");
		c.userId = u.userId;
		c.diaryId = d.diaryId;
		c.createdAt = System.currentTimeMillis();
		store.collects.add(c);
		return ok();
	}

	private Map<String, Object> diarySupport(Request r) {
		User u = store.user(r.get("diaryBean.issueUserId"));
		Diary d = store.diary(r.get("diaryBean.diaryId"));
		if (u == null || d == null) {
			return fail(1, "点赞失败");
		}
		for (Like l : store.likes) {
			if (l.userId.equals(u.userId) && l.diaryId.equals(d.diaryId)) {
				return fail(2, "您已经点赞过了");
			}
		}
		Like l = new Like();
		l.diaryId = d.diaryId;
		l.userId = u.userId;
		l.toUserId = or(r.get("diaryBean.toUserId"), "");
		l.createdAt = System.currentTimeMillis();
		store.likes.add(l);
		return ok();
	}

	private Map<String, Object> diaryCollectList(Request r) {
		String userId = or(r.get("diaryBean.issueUserId"), "");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = store.collects.size() - 1; i >= 0; i--) {
			Collect c = store.collects.get(i);
			if (c.userId.equals(userId)) {
				Diary d = store.diary(c.diaryId);
				rows.add(d != null ? diaryRow(d, c.collectId) : row("diaryId", "", "diaryTitle", "", "diaryContent", "",
						"permissions", "", "createtime", "", "browseCount", "0", "collect_id", c.collectId, "userId", "",
						"userImage", "", "nickName", "", "sex", "", "showType", "0", "compshowpic", "[]"));
			}
		}
		return paged(ok(), r, "diaryList", rows);
	}

	private Map<String, Object> delMyCollectDiary(Request r) {
		String id = or(r.get("diaryBean.collectId"), "");
		return store.collects.removeIf(c -> c.collectId.equals(id)) ? ok() : fail(1, "删除失败");
	}

	private Map<String, Object> searchDiary(Request r) {
		String q = or(r.get("likeDiary"), "").toLowerCase(Locale.ROOT);
		return paged(ok(), r, "diaryList", diaryRows(d -> d.permissions.equals("0")
				&& (d.diaryTitle.toLowerCase(Locale.ROOT).contains(q) || d.diaryContent.toLowerCase(Locale.ROOT).contains(q))));
	}

	private Map<String, Object> allDiaryList(Request r) {
		return paged(ok(), r, "diaryList", diaryRows(d -> d.permissions.equals("0")));
	}

	/** Rows of the published diaries that match, newest first. */
	private List<Map<String, Object>> diaryRows(Predicate<Diary> filter) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = store.diaries.size() - 1; i >= 0; i--) {
			Diary d = store.diaries.get(i);
			if (d.isDraft.equals("0") && filter.test(d)) {
				rows.add(diaryRow(d, ""));
			}
		}
		return rows;
	}

	private Map<String, Object> diaryRow(Diary d, String collectId) {
		User a = author(d.userId);
		return row("diaryId", d.diaryId, "diaryTitle", d.diaryTitle, "diaryContent", d.diaryContent, "permissions", d.permissions,
				"createtime", d(d.createdAt), "browseCount", d.browseCount, "collect_id", collectId, "userId", d.userId,
				"userImage", a.userImage, "nickName", a.nickName, "sex", a.sex, "showType", showType(d.images),
				"compshowpic", picArr(d.images));
	}

	/** A user's published diaries, newest first. */
	private List<Diary> userDiaries(String userId) {
		List<Diary> out = new ArrayList<>();
		for (int i = store.diaries.size() - 1; i >= 0; i--) {
			Diary d = store.diaries.get(i);
			if (d.userId.equals(userId) && d.isDraft.equals("0")) {
				out.add(d);
			}
		}
		return out;
	}

	/** The user, or a blank one (sex "1") so that rows never carry null. */
	private User author(String userId) {
		User u = store.user(userId);
		if (u == null) {
			u = new User();
			u.userImage = "";
			u.nickName = "";
			u.sex = "1";
		}
		return u;
	}

	// ---------------------------------------------------------------- 3.6 psych tests

	private Map<String, Object> psychTestList(Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (PsychTest t : store.psychTests) {
			rows.add(testRow(t, null));
		}
		return paged(ok(), r, "psychtestList", rows);
	}

	private Map<String, Object> psychQuestionList(Request r) {
		PsychTest t = store.psychTest(r.get("psychTestBean.testId"));
		if (t == null) {
			return fail(1, "测试不存在");
		}
		List<Question> qs = new ArrayList<>(t.questions);
		qs.sort(Comparator.comparingInt(q -> Integer.parseInt(q.questionNo)));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Question q : qs) {
			rows.add(row("questionNo", q.questionNo, "testId", t.testId, "topic", q.topic,
					"optionA", q.optionA, "optionB", q.optionB, "optionC", q.optionC, "optionD", q.optionD, "optionE", q.optionE,
					"scoreA", score(q.optionA, q.scoreA), "scoreB", score(q.optionB, q.scoreB), "scoreC", score(q.optionC, q.scoreC),
					"scoreD", score(q.optionD, q.scoreD), "scoreE", score(q.optionE, q.scoreE)));
		}
		return put(put(ok(), "total", rows.size()), "questionList", rows);
	}

	private Map<String, Object> psychResult(Request r) {
		PsychTest t = store.psychTest(r.get("psychTestBean.testId"));
		User u = store.user(r.get("psychTestBean.userId"));
		int score;
		try {
			score = Integer.parseInt(or(r.get("psychTestBean.testScore"), "").trim());
		} catch (NumberFormatException e) {
			return fail(1, "参数错误");
		}
		if (t == null || u == null || t.results.isEmpty()) {
			return fail(1, "测试不存在");
		}
		Result best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (Result res : t.results) {
			int distance = score < res.minScore ? res.minScore - score : score > res.maxScore ? score - res.maxScore : 0;
			if (distance < bestDistance) {
				best = res;
				bestDistance = distance;
			}
		}
		TestLog log = new TestLog();
		log.testLogId = store.nextId("testLog");
		log.userId = u.userId;
		log.testId = t.testId;
		log.score = score;
		log.resultId = best.resultId;
		log.createdAt = System.currentTimeMillis();
		store.testLogs.add(log);
		return testResult(t, best, u.userId);
	}

	private Map<String, Object> myPsychTestList(Request r) {
		String userId = or(r.get("psychTestBean.userId"), "");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = store.testLogs.size() - 1; i >= 0; i--) {
			TestLog l = store.testLogs.get(i);
			PsychTest t = store.psychTest(l.testId);
			if (l.userId.equals(userId) && t != null) {
				rows.add(row("testLogId", l.testLogId, "testId", t.testId, "testName", t.testName, "testImage", t.testImage,
						"symptom", t.symptom, "createtime", t(l.createdAt)));
			}
		}
		return paged(ok(), r, "psychtestList", rows);
	}

	private Map<String, Object> myPsychTestDetail(Request r) {
		TestLog l = store.testLog(r.get("psychTestBean.testLogId"));
		PsychTest t = l == null ? null : store.psychTest(l.testId);
		Result res = null;
		if (t != null) {
			for (Result x : t.results) {
				if (x.resultId.equals(l.resultId)) {
					res = x;
				}
			}
		}
		if (res == null) {
			return fail(1, "测试记录不存在");
		}
		return testResult(t, res, l.userId);
	}

	/** testResult (with the result) and sameUserList: other users whose latest log on the test has that result, newest first, at most 6. */
	private Map<String, Object> testResult(PsychTest t, Result res, String userId) {
		Map<String, TestLog> latest = new LinkedHashMap<>();
		for (int i = store.testLogs.size() - 1; i >= 0; i--) {
			TestLog l = store.testLogs.get(i);
			if (l.testId.equals(t.testId)) {
				latest.putIfAbsent(l.userId, l);
			}
		}
		List<Map<String, Object>> same = new ArrayList<>();
		for (TestLog l : latest.values()) {
			User o = store.user(l.userId);
			if (same.size() < 6 && !l.userId.equals(userId) && l.resultId.equals(res.resultId) && o != null) {
				same.add(row("userId", o.userId, "userImage", o.userImage));
			}
		}
		return put(put(ok(), "testResult", testRow(t, res)), "sameUserList", same);
	}

	private Map<String, Object> testRow(PsychTest t, Result res) {
		long count = store.testLogs.stream().filter(l -> l.testId.equals(t.testId)).count();
		return row("testId", t.testId, "testName", t.testName, "testDesc", t.testDesc, "testImage", t.testImage,
				"symptom", t.symptom, "testCount", count, "resultId", res == null ? "" : res.resultId,
				"resultDesc", res == null ? "" : res.resultDesc);
	}

	private static String score(String option, String score) {
		return option == null || option.isEmpty() || score == null || score.isEmpty() ? "0" : score;
	}

	// ---------------------------------------------------------------- 3.7 knowledge and topics

	/** The knowledge types in tab order: {"list":[{typeId, typeName}]}. */
	private Map<String, Object> knowledgeTypeList(Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (KnowledgeType k : store.knowledgeTypes) {
			rows.add(row("typeId", k.typeId, "typeName", k.typeName));
		}
		return put(ok(), "list", rows);
	}

	/** One article by knowledgeId, its fields at top level: title, content, createtime (T). */
	private Map<String, Object> knowledgeDetail(Request r) {
		String id = or(r.get("knowledgeId"), "");
		for (KnowledgeArticle a : store.knowledgeArticles) {
			if (a.knowledgeId.equals(id)) {
				Map<String, Object> out = ok();
				out.putAll(row("title", a.title, "content", a.content, "createtime", a.createtime));
				return out;
			}
		}
		return fail(1, "文章不存在");
	}

	private Map<String, Object> knowledgeList(Request r) {
		String typeId = r.get("typeId");
		List<KnowledgeArticle> list = new ArrayList<>();
		for (KnowledgeArticle a : store.knowledgeArticles) {
			if (typeId == null || a.typeId.equals(typeId)) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparing((KnowledgeArticle a) -> a.createtime).thenComparing(a -> Integer.parseInt(a.knowledgeId)).reversed());
		List<Map<String, Object>> rows = new ArrayList<>();
		for (KnowledgeArticle a : list) {
			long at = LocalDateTime.parse(a.createtime, T).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			rows.add(row("knowledgeId", a.knowledgeId, "title", a.title, "timeSpaceDesc", timeSpaceDesc(at),
					"thumbnailArr", String.join(";", a.thumbnails)));
		}
		return paged(ok(), r, "list", rows);
	}

	private Map<String, Object> releaseQueen(Request r) {
		TopicPost p = new TopicPost();
		p.postId = store.nextId("topicPost");
		p.userId = or(r.get("queenCircleBean.issueUserId"), "");
		p.title = or(r.get("queenCircleBean.title"), "");
		p.content = or(r.get("queenCircleBean.content"), "");
		for (FilePart f : r.files("queenCircleBean.imageItem")) {
			p.images.add(store.saveUpload("queen", p.postId, f));
		}
		p.createdAt = System.currentTimeMillis();
		store.topicPosts.add(p);
		return ok();
	}

	// ---------------------------------------------------------------- values

	static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultCode", 0);
		return m;
	}

	static Map<String, Object> fail(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultCode", code);
		m.put("message", message);
		return m;
	}

	private static Map<String, Object> put(Map<String, Object> m, String key, Object value) {
		m.put(key, value);
		return m;
	}

	/** An entity object: every value as a string, null as "". */
	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1].toString());
		}
		return m;
	}

	/** Sets total (all rows) and the page of rows [(pageNo-1)*pageSize, pageNo*pageSize) under key. */
	private static Map<String, Object> paged(Map<String, Object> out, Request r, String key, List<Map<String, Object>> rows) {
		int pageNo = positive(r.get("pageNo"), 1);
		int pageSize = positive(r.get("pageSize"), 15);
		long from = (long) (pageNo - 1) * pageSize;
		long to = Math.min(rows.size(), from + pageSize);
		out.put("total", rows.size());
		out.put(key, from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList((int) from, (int) to)));
		return out;
	}

	private static int positive(String s, int fallback) {
		try {
			int v = Integer.parseInt(s.trim());
			return v >= 1 ? v : fallback;
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static String or(String value, String fallback) {
		return value == null || value.isEmpty() ? fallback : value;
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** PicArr: the JSON text of [{"showpic":path}, ...]. */
	private static String picArr(List<String> paths) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String p : paths) {
			list.add(row("showpic", p));
		}
		return GSON.toJson(list);
	}

	/** "0" no image, "1" one image, "3" two or more (the app's draft-box rule). */
	private static String showType(List<String> images) {
		return images.isEmpty() ? "0" : images.size() == 1 ? "1" : "3";
	}

	private static String d(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	private static String t(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	private static String timeSpaceDesc(long millis) {
		long ms = Math.max(0, System.currentTimeMillis() - millis);
		Duration ago = Duration.ofMillis(ms);
		if (ago.toMinutes() < 1) {
			return "刚刚";
		} else if (ago.toHours() < 1) {
			return ago.toMinutes() + "分钟前";
		} else if (ago.toDays() < 1) {
			return ago.toHours() + "小时前";
		} else if (ago.toDays() < 30) {
			return ago.toDays() + "天前";
		}
		return d(millis);
	}
}
