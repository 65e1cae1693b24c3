/*
 * sqlitenative: the project's JNI wrapper over SQLite for ZallaTia.SQLite3.SQLite3.
 *
 * One process-wide connection lives here; its pointer is also stored in the Java field
 * _nativeHandle, which isOpen() reads. Statements are passed to Java as jlong handles, 0 meaning
 * none. Nothing throws: failures come back as false, 0 or SQLite's own result code, and the Java
 * side then reads the reason with sqlite3Errmsg.
 */
#include <jni.h>
#include <stdint.h>
#include <sqlite3.h>

static sqlite3 *_db = NULL;

#define STM(h) ((sqlite3_stmt *) (intptr_t) (h))
#define FN(name) JNICALL Java_ZallaTia_SQLite3_SQLite3_##name

static jstring newString(JNIEnv *env, const char *text) {
	return text == NULL ? NULL : (*env)->NewStringUTF(env, text);
}

static void setNativeHandle(JNIEnv *env, jobject self, jlong value) {
	jclass cls = (*env)->GetObjectClass(env, self);
	(*env)->SetLongField(env, self, (*env)->GetFieldID(env, cls, "_nativeHandle", "J"), value);
}

JNIEXPORT jboolean FN(sqlite3Open)(JNIEnv *env, jobject self, jstring path) {
	// Opening replaces the one connection; statements of the old one keep it alive until
	// they are finalized.
	sqlite3_close_v2(_db);
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int rc = sqlite3_open(p, &_db);
	(*env)->ReleaseStringUTFChars(env, path, p);
	// A failed handle is kept so sqlite3Errmsg can still report why.
	setNativeHandle(env, self, rc == SQLITE_OK ? (jlong) (intptr_t) _db : 0);
	return rc == SQLITE_OK;
}

JNIEXPORT jboolean FN(sqlite3Close)(JNIEnv *env, jobject self) {
	// close_v2 lets Java finalize the statements still cached after the connection is closed.
	int rc = sqlite3_close_v2(_db);
	_db = NULL;
	setNativeHandle(env, self, 0);
	return rc == SQLITE_OK;
}

JNIEXPORT jstring FN(sqlite3Errmsg)(JNIEnv *env, jobject self) {
	return newString(env, sqlite3_errmsg(_db));
}

JNIEXPORT jstring FN(sqlite3GetVersion)(JNIEnv *env, jobject self) {
	return newString(env, sqlite3_libversion());
}

JNIEXPORT void FN(sqlite3Interrupt)(JNIEnv *env, jobject self) {
	if (_db != NULL) {
		sqlite3_interrupt(_db);
	}
}

JNIEXPORT jlong FN(sqlite3Prepare)(JNIEnv *env, jobject self, jstring sql) {
	sqlite3_stmt *stm = NULL;
	if (_db == NULL) {
		return 0;
	}
	const jchar *s = (*env)->GetStringChars(env, sql, NULL);
	sqlite3_prepare16_v2(_db, s, (*env)->GetStringLength(env, sql) * 2, &stm, NULL);
	(*env)->ReleaseStringChars(env, sql, s);
	return (jlong) (intptr_t) stm;
}

JNIEXPORT jint FN(sqlite3Step)(JNIEnv *env, jobject self, jlong stm) {
	return sqlite3_step(STM(stm));
}

JNIEXPORT void FN(sqlite3Reset)(JNIEnv *env, jobject self, jlong stm) {
	sqlite3_reset(STM(stm));
}

JNIEXPORT void FN(sqlite3Finalize)(JNIEnv *env, jobject self, jlong stm) {
	sqlite3_finalize(STM(stm));
}

static jboolean bindBytes(JNIEnv *env, jlong stm, jint position, jbyteArray value, jint start, jint length, jboolean text) {
	jbyte *bytes = (*env)->GetByteArrayElements(env, value, NULL);
	int rc = text
		? sqlite3_bind_text(STM(stm), position, (const char *) bytes + start, length, SQLITE_TRANSIENT)
		: sqlite3_bind_blob(STM(stm), position, bytes + start, length, SQLITE_TRANSIENT);
	(*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
	return rc == SQLITE_OK;
}

JNIEXPORT jboolean FN(sqlite3BindBlob)(JNIEnv *env, jobject self, jlong stm, jint position, jbyteArray value, jint start, jint length) {
	return bindBytes(env, stm, position, value, start, length, JNI_FALSE);
}

// The bytes are UTF-8 text and are stored as TEXT.
JNIEXPORT jboolean FN(sqlite3BindBlobString)(JNIEnv *env, jobject self, jlong stm, jint position, jbyteArray value, jint start, jint length) {
	return bindBytes(env, stm, position, value, start, length, JNI_TRUE);
}

JNIEXPORT jboolean FN(sqlite3BindDouble)(JNIEnv *env, jobject self, jlong stm, jint position, jdouble value) {
	return sqlite3_bind_double(STM(stm), position, value) == SQLITE_OK;
}

JNIEXPORT jboolean FN(sqlite3BindInt)(JNIEnv *env, jobject self, jlong stm, jint position, jint value) {
	return sqlite3_bind_int(STM(stm), position, value) == SQLITE_OK;
}

JNIEXPORT jboolean FN(sqlite3BindNull)(JNIEnv *env, jobject self, jlong stm, jint position) {
	return sqlite3_bind_null(STM(stm), position) == SQLITE_OK;
}

JNIEXPORT jboolean FN(sqlite3BindString)(JNIEnv *env, jobject self, jlong stm, jint position, jstring value) {
	const jchar *s = (*env)->GetStringChars(env, value, NULL);
	int rc = sqlite3_bind_text16(STM(stm), position, s, (*env)->GetStringLength(env, value) * 2, SQLITE_TRANSIENT);
	(*env)->ReleaseStringChars(env, value, s);
	return rc == SQLITE_OK;
}

JNIEXPORT jbyteArray FN(sqlite3GetBlob)(JNIEnv *env, jobject self, jlong stm, jint position) {
	if (sqlite3_column_type(STM(stm), position) == SQLITE_NULL) {
		return NULL;
	}
	const void *bytes = sqlite3_column_blob(STM(stm), position);
	int length = sqlite3_column_bytes(STM(stm), position);
	jbyteArray result = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, result, 0, length, bytes);
	return result;
}

JNIEXPORT jdouble FN(sqlite3GetDouble)(JNIEnv *env, jobject self, jlong stm, jint position) {
	return sqlite3_column_double(STM(stm), position);
}

JNIEXPORT jlong FN(sqlite3GetInt)(JNIEnv *env, jobject self, jlong stm, jint position) {
	return sqlite3_column_int64(STM(stm), position);
}

// A NULL value gives Java null.
JNIEXPORT jstring FN(sqlite3GetString)(JNIEnv *env, jobject self, jlong stm, jint position) {
	const jchar *text = sqlite3_column_text16(STM(stm), position);
	if (text == NULL) {
		return NULL;
	}
	return (*env)->NewString(env, text, sqlite3_column_bytes16(STM(stm), position) / 2);
}

JNIEXPORT jint FN(sqlite3ColumnCount)(JNIEnv *env, jobject self, jlong stm) {
	return sqlite3_column_count(STM(stm));
}

// Callers look columns up by their AS names, also for expressions and PRAGMA results, so both
// names are the result column name that SQLite reports.
JNIEXPORT jstring FN(sqlite3ColumnName)(JNIEnv *env, jobject self, jlong stm, jint position) {
	return newString(env, sqlite3_column_name(STM(stm), position));
}

JNIEXPORT jstring FN(sqlite3AliasColumnName)(JNIEnv *env, jobject self, jlong stm, jint position) {
	return newString(env, sqlite3_column_name(STM(stm), position));
}

JNIEXPORT jint FN(sqlite3ColumnType)(JNIEnv *env, jobject self, jlong stm, jint position) {
	return sqlite3_column_type(STM(stm), position);
}

// The source table of the first column; null for an expression or when there are no columns.
JNIEXPORT jstring FN(sqlite3TableName)(JNIEnv *env, jobject self, jlong stm) {
	return newString(env, sqlite3_column_table_name(STM(stm), 0));
}

JNIEXPORT jint FN(sqlite3ParameterCount)(JNIEnv *env, jobject self, jlong stm) {
	return sqlite3_bind_parameter_count(STM(stm));
}

JNIEXPORT jint FN(sqlite3ParameterIndex)(JNIEnv *env, jobject self, jlong stm, jstring name) {
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	int index = sqlite3_bind_parameter_index(STM(stm), n);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return index;
}

JNIEXPORT jstring FN(sqlite3ParameterName)(JNIEnv *env, jobject self, jlong stm, jint position) {
	return newString(env, sqlite3_bind_parameter_name(STM(stm), position));
}
