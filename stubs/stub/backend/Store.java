/* Part of the stand-in for the app's backend server (see BackendServer): its in-memory store, seeded from seed.json. */
package stub.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's in-memory store: seed data from seed.json (and the seed/ images beside it), plus
 * everything the app creates. The server locks this object around each request; a test may change
 * it in-process through the synchronized methods or, while no request runs, through the fields.
 */
public class Store {

	public static class User {
		public String userId, mobile, password, loginType, loginBindId, nickName, userImage, sex, birthday, signature;
		public String provinceId, cityId, areaId, token, rongToken, pushRegId, deviceToken, systype, lastLoginDate;
		public long createdAt;
	}

	public static class SmsCode {
		public String mobile, purpose, code;
		public long expiresAt;
		public boolean verified;
	}

	public static class VersionInfo {
		public String systype, versionCode, title, memo, updateurl;
		public int tenantid;
	}

	public static class Symptom {
		public String symptomId, symptomName;
	}

	public static class SymptomGroup {
		public String groupId, groupName;
		public List<Symptom> symptoms = new ArrayList<>();
	}

	public static class MedicalRecord {
		public String medicaRecordId, userId, symptomId, symptomName, diseaseAge, attendHospital, attendDoctor, symptomDesc;
		public long createdAt;
	}

	public static class DiaryBook {
		public String diaryGroupId, userId, groupName, medicaRecordId;
		public long createdAt;
	}

	public static class Diary {
		public String diaryId, diaryGroupId, userId, diaryTitle, diaryContent, permissions, isDraft, systype;
		public List<String> images = new ArrayList<>();
		public int browseCount;
		public long createdAt;
	}

	public static class Comment {
		public String commentId, diaryId, parentId, userId, content;
		public List<String> images = new ArrayList<>();
		public long createdAt;
	}

	public static class Like {
		public String diaryId, userId, toUserId;
		public long createdAt;
	}

	public static class Collect {
		public String collectId, userId, diaryId;
		public long createdAt;
	}

	public static class Follow {
		public String userId, toUserId;
		public long createdAt;
	}

	public static class Question {
		public String questionNo, topic, optionA, optionB, optionC, optionD, optionE, scoreA, scoreB, scoreC, scoreD, scoreE;
	}

	public static class Result {
		public String resultId, resultDesc;
		public int minScore, maxScore;
	}

	public static class PsychTest {
		public String testId, testName, testDesc, testImage, symptom;
		public List<Question> questions = new ArrayList<>();
		public List<Result> results = new ArrayList<>();
	}

	public static class TestLog {
		public String testLogId, userId, testId, resultId;
		public int score;
		public long createdAt;
	}

	public static class KnowledgeType {
		public String typeId, typeName;
	}

	public static class KnowledgeArticle {
		public String knowledgeId, typeId, title, content, createtime;
		public List<String> thumbnails = new ArrayList<>();
	}

	public static class Consultation {
		public String id, userid, mobile, content, image, systype;
		public long createdAt;
	}

	public static class TopicPost {
		public String postId, userId, title, content;
		public List<String> images = new ArrayList<>();
		public long createdAt;
	}

	public static class StoredFile {
		public final byte[] bytes;
		public final String contentType;

		public StoredFile(byte[] bytes, String contentType) {
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	/** Shape of seed.json. */
	private static class Seed {
		Settings settings;
		VersionInfo version;
		List<SymptomGroup> symptomGroups;
		List<PsychTest> psychTests;
		List<KnowledgeType> knowledgeTypes;
		List<KnowledgeArticle> knowledgeArticles;
	}

	private static class Settings {
		String aesSeeds;
		int smsCodeMinutes;
	}

	public final String aesSeed, aesSuffix;
	public final int smsCodeMinutes;
	public final Map<String, VersionInfo> versions = new LinkedHashMap<>();
	public final List<SymptomGroup> symptomGroups;
	public final List<PsychTest> psychTests;
	public final List<KnowledgeType> knowledgeTypes;
	public final List<KnowledgeArticle> knowledgeArticles;

	public final List<User> users = new ArrayList<>();
	/** Live codes, keyed purpose + "|" + mobile. */
	public final Map<String, SmsCode> smsCodes = new HashMap<>();
	/** Latest code made for each mobile, whatever its purpose or state. */
	private final Map<String, String> latestCodes = new HashMap<>();
	public final List<Map<String, String>> clientInfos = new ArrayList<>();
	public final List<MedicalRecord> medicalRecords = new ArrayList<>();
	public final List<DiaryBook> diaryBooks = new ArrayList<>();
	public final List<Diary> diaries = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<Like> likes = new ArrayList<>();
	public final List<Collect> collects = new ArrayList<>();
	public final List<Follow> follows = new ArrayList<>();
	public final List<TestLog> testLogs = new ArrayList<>();
	public final List<Consultation> consultations = new ArrayList<>();
	public final List<TopicPost> topicPosts = new ArrayList<>();
	public final Map<String, StoredFile> files = new HashMap<>();

	private final Map<String, Integer> counters = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** Loads seed.json and the seed images it names from the classpath, beside this class. */
	public Store() throws IOException {
		Seed seed;
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IOException("seed.json not found beside " + Store.class.getName());
			}
			seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		}
		String[] pair = seed.settings.aesSeeds.split("\\|");
		aesSeed = pair[0];
		aesSuffix = pair[1];
		smsCodeMinutes = seed.settings.smsCodeMinutes > 0 ? seed.settings.smsCodeMinutes : 10;
		versions.put(seed.version.systype, seed.version);
		symptomGroups = seed.symptomGroups;
		psychTests = seed.psychTests;
		knowledgeTypes = seed.knowledgeTypes;
		knowledgeArticles = seed.knowledgeArticles;
		for (PsychTest t : psychTests) {
			loadSeedFile(t.testImage);
		}
		for (KnowledgeArticle a : knowledgeArticles) {
			for (String p : a.thumbnails) {
				loadSeedFile(p);
			}
		}
	}

	private void loadSeedFile(String path) throws IOException {
		if (path == null || path.isEmpty() || files.containsKey(path)) {
			return;
		}
		try (InputStream in = Store.class.getResourceAsStream(path)) {
			if (in == null) {
				throw new IOException("seed file not found: " + path);
			}
			files.put(path, new StoredFile(in.readAllBytes(), contentType(path)));
		}
	}

	/** The next id of a kind ("user", "diary", ...), as decimal text; the first is "1". */
	synchronized String nextId(String kind) {
		int id = counters.merge(kind, 1, Integer::sum);
		return Integer.toString(id);
	}

	// ---- version and files, for tests ----

	/** The version record for "android". */
	public synchronized VersionInfo version() {
		return versions.get("android");
	}

	/** Sets the android version record's versionCode and updateurl (absolute URL, or a path under /app/). */
	public synchronized void setVersion(String versionCode, String updateurl) {
		VersionInfo v = version();
		v.versionCode = versionCode;
		v.updateurl = updateurl;
	}

	/** Puts bytes at a path served as GET /app/path; the content type follows the extension. */
	public synchronized void putFile(String path, byte[] bytes) {
		putFile(path, bytes, contentType(path));
	}

	public synchronized void putFile(String path, byte[] bytes, String contentType) {
		files.put(path, new StoredFile(bytes, contentType));
	}

	public synchronized StoredFile file(String path) {
		return files.get(path);
	}

	/** Stores an upload under upload/kind/ownerId-n.ext and returns that relative path. */
	synchronized String saveUpload(String kind, String ownerId, Multipart.FilePart part) {
		String ext = "jpg";
		int dot = part.filename.lastIndexOf('.');
		if (dot >= 0) {
			String e = part.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
			if (e.matches("[a-z0-9]{1,5}") && !e.contains("http")) {
				ext = e;
			}
		}
		String path = "upload/" + kind + "/" + ownerId + "-" + nextId("file") + "." + ext;
		files.put(path, new StoredFile(part.bytes, contentType(path)));
		return path;
	}

	static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png")) {
			return "image/png";
		} else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (p.endsWith(".gif")) {
			return "image/gif";
		} else if (p.endsWith(".webp")) {
			return "image/webp";
		} else if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	// ---- SMS codes ----

	/** Makes a 6-digit code for (mobile, purpose), replacing the live one, and prints it (there is no SMS gateway). */
	synchronized SmsCode newSmsCode(String mobile, String purpose) {
		SmsCode c = new SmsCode();
		c.mobile = mobile;
		c.purpose = purpose;
		c.code = String.format("%06d", random.nextInt(1000000));
		c.expiresAt = System.currentTimeMillis() + smsCodeMinutes * 60_000L;
		smsCodes.put(purpose + "|" + mobile, c);
		latestCodes.put(mobile, c.code);
		System.out.println("[stub backend] SMS code for " + mobile + " (" + purpose + "): " + c.code);
		return c;
	}

	/** The live code for (mobile, purpose), or null. */
	public synchronized SmsCode smsCode(String mobile, String purpose) {
		return smsCodes.get(purpose + "|" + mobile);
	}

	/** The latest code made for a mobile, whatever its purpose, or null. */
	public synchronized String latestSmsCode(String mobile) {
		return latestCodes.get(mobile);
	}

	synchronized void removeSmsCode(String mobile, String purpose) {
		smsCodes.remove(purpose + "|" + mobile);
	}

	// ---- look-ups ----

	public synchronized User user(String userId) {
		for (User u : users) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	Symptom symptom(String symptomId) {
		for (SymptomGroup g : symptomGroups) {
			for (Symptom s : g.symptoms) {
				if (s.symptomId.equals(symptomId)) {
					return s;
				}
			}
		}
		return null;
	}

	MedicalRecord medicalRecord(String id) {
		for (MedicalRecord r : medicalRecords) {
			if (r.medicaRecordId.equals(id)) {
				return r;
			}
		}
		return null;
	}

	DiaryBook diaryBook(String id) {
		for (DiaryBook b : diaryBooks) {
			if (b.diaryGroupId.equals(id)) {
				return b;
			}
		}
		return null;
	}

	Diary diary(String id) {
		for (Diary d : diaries) {
			if (d.diaryId.equals(id)) {
				return d;
			}
		}
		return null;
	}

	Comment comment(String id) {
		for (Comment c : comments) {
			if (c.commentId.equals(id)) {
				return c;
			}
		}
		return null;
	}

	PsychTest psychTest(String id) {
		for (PsychTest t : psychTests) {
			if (t.testId.equals(id)) {
				return t;
			}
		}
		return null;
	}

	TestLog testLog(String id) {
		for (TestLog l : testLogs) {
			if (l.testLogId.equals(id)) {
				return l;
			}
		}
		return null;
	}

	boolean follows(String userId, String toUserId) {
		for (Follow f : follows) {
			if (f.userId.equals(userId) && f.toUserId.equals(toUserId)) {
				return true;
			}
		}
		return false;
	}

	/** Removes a diary with its comments and likes; collections of it stay. */
	void removeDiary(Diary d) {
		diaries.remove(d);
		comments.removeIf(c -> c.diaryId.equals(d.diaryId));
		likes.removeIf(l -> l.diaryId.equals(d.diaryId));
	}
}
