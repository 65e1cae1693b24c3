/*
 * Runs fingerprint login through the platform FingerprintManager and keeps an RSA key pair and an
 * AES key in the Android keystore. prepareAuth must run before startAuth. It cancels any earlier
 * listening, loads the keystore, creates the RSA pair under "login" if it is missing, and
 * generates the AES key. It then wraps a cipher on that AES key into the CryptoObject that
 * startAuth passes to authenticate. The callbacks report each outcome to the BaseActivity held in
 * act and cancel the shared cancellationSignal, while encryptString and decryptString use the RSA
 * pair to turn text into Base64 and back.
 */
package pl.zallatia.android.wapromobile.utils.manager

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.charset.StandardCharsets.UTF_8
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.interfaces.RSAPublicKey
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.security.auth.x500.X500Principal

import pl.zallatia.android.wapromobile.activity.BaseActivity

/**
 * Serves as its own authentication callback, since startAuth passes this to authenticate; the
 * constructor's Context must be a BaseActivity or the cast in act's initializer throws
 * ClassCastException.
 */
class FingerprintHandler(ctx: Context) : FingerprintManager.AuthenticationCallback(){
    private var cryptoObject: FingerprintManager.CryptoObject? = null

    private var cancellationSignal: CancellationSignal? = null
    private val context : Context = ctx
    private var manager: FingerprintManager? = null
    /**
     * prepareAuth replaces this, so callbacks always reach the activity of the most recent
     * prepareAuth call.
     */
    private var act: BaseActivity = ctx as BaseActivity
    private var keyStore: KeyStore? = null
    private var keyStoreFinger: KeyStore? = null
    private var cipher: Cipher? = null
    private var promptText = ""
    //Jeśli false, brak dodanych odcisków
    var fingerPrintAdded: Boolean = true
    /**
     * When true, canDeviseUseFingerprint skips every check and returns true.
     */
    var actualFingerprintApi = false

    init {
        // The safe cast leaves manager null when the service is absent; checkHardware then returns
        // false and startAuth does nothing.
        manager = act.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
    }

    fun prepareAuth(activity: BaseActivity){
        // Cancelling first stops any session started with the old signal; a cancelled signal stays
        // cancelled, so a fresh one is created for the next authenticate.
        if(cancellationSignal != null){
            cancellationSignal?.cancel()
        }
        cancellationSignal = CancellationSignal()
        act = activity
        try {
            // Failures are only logged, so keyStore can stay null; the alias check in
            // createNewKeysIfNeeded then fails and key pair creation is attempted anyway.
            keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore!!.load(null)
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
        createNewKeysIfNeeded()
        try {
            // Runs on every prepareAuth, generating a new AES key under KEY_NAME each time.
            generateKey()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If initCipher returns false, cryptoObject keeps its previous value (null on the first
        // run); if it throws, the RuntimeException leaves prepareAuth before the permission
        // checks.
        if (initCipher()) {
            cryptoObject = FingerprintManager.CryptoObject(cipher!!)
        }
        // A missing USE_FINGERPRINT grant triggers a request and returns, so the USE_BIOMETRIC
        // request below is skipped on that call.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.USE_FINGERPRINT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                act, arrayOf(Manifest.permission.USE_FINGERPRINT),
                9988
            )
            return
        }
        if(ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.USE_BIOMETRIC
            ) != PackageManager.PERMISSION_GRANTED) {
            // USE_BIOMETRIC exists only from API 28, so older devices are not asked for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ActivityCompat.requestPermissions(
                    act, arrayOf(Manifest.permission.USE_BIOMETRIC),
                    9984
                )
            }
        }
    }
    fun startAuth(activity: BaseActivity){
        // A null handler delivers callbacks on the main looper; this relies on prepareAuth having
        // set cryptoObject and cancellationSignal.
        manager?.authenticate(cryptoObject, cancellationSignal,0,this,null)
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
        act.onFingerAuthFailed()
        cancelListening()
        // System or user cancellation still notifies act and stops listening, but shows no toast.
        if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED || errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED)
            return
        Toast.makeText(context, "Błąd autoryzacji odciskiem palca.\n" + errString, Toast.LENGTH_LONG).show()
    }

    override fun onAuthenticationFailed() {
        // A single rejected finger ends the session, because listening is cancelled; retrying
        // needs a new prepareAuth and startAuth.
        act.onFingerAuthFailed()
        cancelListening()
        Toast.makeText(context, "Autoryzacja odciskiem palca nie powiodła się.\n", Toast.LENGTH_LONG).show()
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
        // Help hints are treated like failures, so one hint such as a partial read also ends the
        // session.
        act.onFingerAuthFailed()
        cancelListening()
        Toast.makeText(context, "Problem z autoryzacją odciskiem palca.\n" + helpString, Toast.LENGTH_LONG).show()
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        cancelListening()
        try {
            // Listening is already cancelled here, so an exception from onFingerAuth is rethrown
            // wrapped, with no further callbacks pending.
            act.onFingerAuth()
        }catch (e: Exception){
            throw RuntimeException(e)
        }
    }
    fun cancelListening(){
        cancellationSignal?.cancel()
    }

    fun checkHardware(): Boolean{
        return if(manager != null){
            manager!!.isHardwareDetected
        } else{
            false
        }
    }
    fun getFingerAdded(): Boolean{
        return fingerPrintAdded
    }
    /**
     * Checks run in order: permission, enrolled fingerprints, secure lock screen. Only the
     * enrolment check sets fingerPrintAdded to false, and only the success path sets it to true.
     */
    fun canDeviseUseFingerprint(fingerprintManager : FingerprintManager): Boolean{
        if(!actualFingerprintApi) {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.USE_FINGERPRINT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    act, arrayOf(Manifest.permission.USE_FINGERPRINT),
                    9988
                )
                Toast.makeText(act, "Brak uprawnień systemowych Android", Toast.LENGTH_LONG).show()
                return false
            }
            val keyguardManager =
                context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                fingerPrintAdded = false
                return false
            }
            // The non-short-circuit and with the elvis default lets a null keyguardManager pass. A
            // non-null but insecure keyguard gives true and true, which shows the toast and
            // returns false.
            if ((keyguardManager != null) and !(keyguardManager?.isKeyguardSecure ?: true)) {
                Toast.makeText(
                    act,
                    "Funkcjonalność wymaga dowolnego zabezpieczenia ekranu (pin, rysunek, hasło...)",
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
        }
        fingerPrintAdded = true
        return true
    }

    /**
     * Builds an AES/CBC/PKCS7 key that requires user authentication, so a cipher on it works only
     * through a successful fingerprint CryptoObject. keyStoreFinger is assigned here for
     * initCipher, and all errors are printed and swallowed.
     */
    private fun generateKey() {
        try {
            // Obtain a reference to the Keystore using the standard Android keystore container identifier ("AndroidKeyStore")//
            keyStoreFinger = KeyStore.getInstance("AndroidKeyStore");

            val keyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            //Initialize an empty KeyStore//
            keyStoreFinger!!.load(null)

            //Initialize the KeyGenerator//
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )

            //Generate the key//
            keyGenerator.generateKey()
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }
    /**
     * Uses the keyStore loaded by prepareAuth, so before that call, or for an unknown alias,
     * nothing is deleted.
     */
    fun deleteKey(alias: String){
        try {
            if(keyStore != null && keyStore!!.containsAlias(alias)){
                keyStore!!.deleteEntry(alias)
            }
        }catch (e: Exception){
            Log.e(TAG, Log.getStackTraceString(e))
        }
    }

    /**
     * Creates the RSA pair under "login" only once; later calls return as soon as the alias is
     * found.
     */
    private fun createNewKeysIfNeeded() {
        try {
            val alias = "login"
            if(keyStore != null && keyStore!!.containsAlias(alias))
                return
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            // The self-signed certificate is valid from now for one hundred years, with serial
            // number one.
            end.add(Calendar.YEAR, 100)
            val spec =
                KeyPairGeneratorSpec.Builder(act)
                    .setAlias(alias)
                    .setSubject(X500Principal("CN=Sample Name, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .build()
            val generator =
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
            generator.initialize(spec)
            generator.generateKeyPair()
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
    }
    /**
     * Encrypts with the public key from the "login" certificate using RSA with PKCS#1 v1.5
     * padding, which fits at most key size minus 11 bytes in one block; with a 2048-bit key that
     * is 245 bytes of UTF-8.
     */
    fun encryptString(alias: String, initialText: String) : String {
        try {
            //Get the key entry from our Android keystore//
            val keyStoreEntry_encrypt = keyStore!!.getEntry(alias, null) as KeyStore.PrivateKeyEntry

            //Grab the public key//
            val publicKey = keyStoreEntry_encrypt.certificate.publicKey as RSAPublicKey

            //Create a Cipher by determining the encryption algorithm we want to use//
            val input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL")

            //Initialize the Cipher with RSA public key encryption//
            input.init(Cipher.ENCRYPT_MODE, publicKey)

            //Create an object to hold our encrypted information//
            val byteArrayOutputStream = ByteArrayOutputStream()

            //CipherOutputStream handles the job of encrypting data//
            val cipherOutputStream = CipherOutputStream(byteArrayOutputStream, input)

            //Grab the bytes from the string to encrypt//
            val values = initialText.toByteArray(UTF_8)

            //output the encrypted bytes//
            cipherOutputStream.write(values)

            //cleanup//
            cipherOutputStream.close()
            // Base64.DEFAULT may insert line breaks; decryptString decodes with the same flag.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
        // Any exception yields "0", including a call made before prepareAuth while keyStore is
        // null.
        return "0"
    }

    // Initialize a cipher//
    fun initCipher(): Boolean {
        // Returns true only when the AES key exists and the cipher initializes. It returns false
        // when the key is missing or permanently invalidated, for example after fingerprint
        // enrolment changes, and throws RuntimeException on any other failure.
        try {
            cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
        } catch (e: Exception) {
            throw RuntimeException("Failed to get Cipher", e)
        }
        try {
            keyStoreFinger!!.load(null)
            val key = keyStoreFinger!!.getKey(
                KEY_NAME,
                null
            ) as? SecretKey ?: return false
            // Encrypt mode lets the cipher choose its own CBC IV, so none is supplied.
            cipher!!.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: KeyPermanentlyInvalidatedException) {
            return false
        } catch (e: Exception) {
            throw RuntimeException("Failed to init Cipher", e)
        }
    }
    fun decryptString(alias: String, cipherText: String): String{
        try {
            // Decrypts with the private half of the same "login" pair, so only text from
            // encryptString under that alias can be read back.
            val keyStoreEntry_decrypt = keyStore!!.getEntry(alias, null) as KeyStore.PrivateKeyEntry
            val output =
                Cipher.getInstance("RSA/ECB/PKCS1Padding")
            output.init(Cipher.DECRYPT_MODE, keyStoreEntry_decrypt.privateKey)
            val cipherInputStream =
                CipherInputStream(ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), output)
            val values = ArrayList<Byte>()
            var nextByte : Int
            // Reads byte by byte until -1, collecting into a list whose length is not known in
            // advance.
            while (cipherInputStream.read().also{nextByte = it} != -1) {
                values.add(nextByte.toByte())
            }
            // Copies the collected bytes into an array so they can be decoded as UTF-8.
            val bytes = ByteArray(values.size)
            for (i in bytes.indices) {
                bytes[i] = values[i]
            }
            return String(bytes, 0, bytes.size, UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
        // Any failure, such as bad Base64 or a missing alias, yields "0".
        return "0"
    }
    companion object {
        /**
         * Alias of the AES key, kept apart from the RSA alias "login".
         */
        private const val KEY_NAME = "AndroidKeyStore"
        private val TAG = "FingerprintHandler"
    }

}
