/*
 * Runs fingerprint authentication through the platform FingerprintManager for a BaseActivity, and
 * also encrypts and decrypts strings with an RSA key pair kept in the Android keystore.
 * prepareAuth must run before startAuth: it cancels any earlier session, loads the keystore, makes
 * sure the "login" RSA pair exists, creates an AES key that needs user authentication, wraps an
 * AES/CBC/PKCS7 cipher in a CryptoObject and requests permissions. startAuth starts listening with
 * that CryptoObject and the shared CancellationSignal. The success, failure and help callbacks
 * report to the activity and cancel the signal. encryptString, decryptString and deleteKey use the
 * keystore loaded by prepareAuth, so they need it to have run first.
 */
package pl.zallatia.android.wapromobile.utils.manager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.app.KeyguardManager
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStore.PrivateKeyEntry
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
 * The constructor casts ctx to BaseActivity, so any other kind of context throws
 * ClassCastException here; each prepareAuth then replaces act with the activity it is given.
 */
class FingerprintHandlerA9(ctx: Context) : FingerprintManager.AuthenticationCallback() {
    private val context: Context = ctx;
    private var _manager: FingerprintManager? = null
    /**
     * There is one signal per prepareAuth, shared by startAuth and the callbacks; once it is
     * cancelled it stays cancelled, so a new authentication needs a new prepareAuth.
     */
    private var cancellationSignal: CancellationSignal? = null
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    /**
     * keyStore holds the RSA pair used by encryptString, decryptString and deleteKey;
     * keyStoreFinger holds the AES key, is set by generateKey and is read by initCipher.
     */
    private var keyStore: KeyStore? = null
    private var cipher: Cipher? = null
    private var keyStoreFinger: KeyStore? = null
    private var act: BaseActivity = ctx as BaseActivity

    @RequiresApi(api = Build.VERSION_CODES.M)

    fun prepareAuth(manager: FingerprintManager, activity: BaseActivity) {
        // The previous session is stopped before its signal is replaced, since nothing else keeps
        // a reference to it.
        cancellationSignal?.cancel()
        _manager = manager
        cancellationSignal = CancellationSignal()
        act = activity
        try {
            // KEY_NAME is used here as the keystore type, not as a key alias.
            keyStore = KeyStore.getInstance(KEY_NAME)
            keyStore!!.load(null)
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }

        // Creates the "login" RSA pair only when that alias is absent; if keystore loading failed,
        // keyStore is still null and a pair is generated anyway.
        createNewKeysIfNeeded("login")

        try {
            // This runs on every call, not only when the AES key is missing, and generateKey
            // swallows its own errors.
            generateKey()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // initCipher returns false when there is no usable AES key, and then cryptoObject keeps
        // its earlier value, which is null on the first run; other failures inside initCipher
        // propagate out of prepareAuth as RuntimeException.
        if (initCipher()) {
            cryptoObject = FingerprintManager.CryptoObject(cipher!!);
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.USE_FINGERPRINT), 9988);
        } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        ) {
            ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.USE_BIOMETRIC), 9984);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun startAuth(manager: FingerprintManager, activity: BaseActivity) {
        // From Android P on nothing is started here, so none of the callbacks fire on those
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun stopAuth() {
        // Does nothing if prepareAuth has not yet created a signal.
        cancellationSignal?.cancel()
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {

        // FINGERPRINT_ERROR_CANCELED is raised after our own cancel calls, so no toast is shown for
        // it.
        if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED)
            return

        // Every other error only shows a toast with the system message appended; the activity is
        // not told, unlike in the failed and help callbacks.
        Toast.makeText(
            context,
            "Błąd autoryzacji odciskiem palca.\n" + errString,
            Toast.LENGTH_LONG
        ).show()
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onAuthenticationFailed() {
        // A single rejected finger ends the session: the activity is told, the signal is
        // cancelled, and trying again needs a new prepareAuth.
        act.onFingerAuthFailed()
        cancellationSignal?.cancel()
        Toast.makeText(
            context,
            "Autoryzacja odciskiem palca nie powiodła się.\n",
            Toast.LENGTH_LONG
        ).show()
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
        // Help messages are handled the same way as a failure and also end the session.
        act.onFingerAuthFailed()
        cancellationSignal?.cancel()
        Toast.makeText(
            context,
            "Problem z autoryzacją odciskiem palca.\n" + helpString,
            Toast.LENGTH_LONG
        ).show()
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult){

        try {
            // Any exception from onFingerAuth is rethrown as RuntimeException, which skips the
            // cancel below.
            act.onFingerAuth()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

        cancellationSignal?.cancel()
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun canDeviseUseFingerprint(fingerprintManager: FingerprintManager): Boolean {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.USE_FINGERPRINT), 9988);
            Toast.makeText(act, "Brak uprawnień systemowych Android", Toast.LENGTH_LONG).show()
            return false
        }

        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager

        if (!fingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(
                act,
                "Niezbędna jest konfigaracja przynajmniej jednego odcisku palca w ustawnieniach " +
                        "systemu Android",
                Toast.LENGTH_LONG
            ).show()
            return false
        } else if (keyguardManager != null && !keyguardManager.isKeyguardSecure) {
            Toast.makeText(
                act,
                "Funkcjonalność wymaga dowolnego zabezpieczenia ekranu (pin, rysunek, hasło...)",
                Toast.LENGTH_LONG
            ).show()
            return false
        }

        return true
    }

    companion object {
        private const val TAG = "FingerprintHandlerA9"
        private const val KEY_NAME = "AndroidKeyStore"
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun generateKey() {
        try {
            keyStoreFinger = KeyStore.getInstance("AndroidKeyStore")
            val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            keyStoreFinger!!.load(null)
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    "AndroidKeyStore",
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                ).setBlockModes(
                    KeyProperties.BLOCK_MODE_CBC
                ).setUserAuthenticationRequired(true).setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_PKCS7
                ).build()
            )
            keyGenerator.generateKey()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun deleteKey(alias: String) {
        try {
            if (keyStore != null && keyStore!!.containsAlias(alias)) {
                keyStore!!.deleteEntry(alias)
            }
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
    }

     /**
      * Returns early when the alias exists. Otherwise it generates an RSA pair with a self-signed
      * certificate that has serial 1 and is valid from now until one year later.
      */
     private fun createNewKeysIfNeeded(alias: String?) {
        try {
            if (keyStore != null && keyStore!!.containsAlias(alias)) return

            // Create new key if needed
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            end.add(Calendar.YEAR, 1)
            val spec: KeyPairGeneratorSpec = KeyPairGeneratorSpec.Builder(act)
                .setAlias(alias)
                .setSubject(X500Principal("CN=Sample Name, O=Android Authority"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()
            val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            generator.initialize(spec)
            generator.generateKeyPair()
        } catch (e: Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
    }

    /**
     * Encrypts the UTF-8 bytes with the alias's public RSA key and returns the ciphertext in
     * Base64; any failure is logged and yields the string "0".
     */
    fun encryptString(alias: String, initialText: String): String {
        var encryptedText: String = "0"
        try {
            // A null keyStore or a missing alias throws here and is caught, so the result is "0".
            val privateKeyEntry = keyStore!!.getEntry(alias, null) as PrivateKeyEntry

            //Get the public key
            val publicKey = privateKeyEntry.certificate.publicKey as RSAPublicKey

            // Encrypt the text
            val input = Cipher.getInstance(
                "RSA/ECB/PKCS1Padding",
                "AndroidOpenSSL"
            )
            input.init(Cipher.ENCRYPT_MODE, publicKey)
            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, input)
            cipherOutputStream.write(initialText.toByteArray(StandardCharsets.UTF_8))
            cipherOutputStream.close()
            val vals = outputStream.toByteArray()
            // Base64.DEFAULT inserts line breaks, and decryptString decodes with the same flag.
            encryptedText = Base64.encodeToString(vals, Base64.DEFAULT)
        } catch (e: java.lang.Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }

        return encryptedText
    }

    /**
     * Returns false when no secret key is stored under the alias or the key has been permanently
     * invalidated. A missing AES/CBC/PKCS7 cipher, or any other load or init error, including a
     * null keyStoreFinger, throws RuntimeException.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun initCipher(): Boolean {

        try {
            cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES +
                "/" + KeyProperties.BLOCK_MODE_CBC +
                "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )


        } catch (e: Exception) {
            throw RuntimeException("Failed to get Cipher", e)
        }
        try {

            keyStoreFinger!!.load(null)
            val key = keyStoreFinger!!.getKey(
                "AndroidKeyStore",
                null
            ) as? SecretKey ?: return false
            // No IV is passed, so the cipher supplies its own; this cipher is used only for the
            // CryptoObject.
            cipher!!.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: KeyPermanentlyInvalidatedException) {
            return false
        } catch (e: Exception) {
            throw RuntimeException("Failed to init Cipher", e)
        }
    }

    /**
     * Reverses encryptString: it decodes the Base64, decrypts with the alias's private RSA key,
     * reads the plain bytes and decodes them as UTF-8. Any failure is logged and returns "0".
     */
    fun decryptString(alias: String, cipherText: String): String {
        var decryptedText: String = "0"
        try {
            val privateKeyEntry = keyStore!!.getEntry(alias, null) as PrivateKeyEntry
            val output = Cipher.getInstance(
                "RSA/ECB/PKCS1Padding"
            )
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)
            val cipherInputStream = CipherInputStream(
                ByteArrayInputStream(
                    Base64.decode(
                        cipherText,
                        Base64.DEFAULT
                    )
                ), output
            )
            val values = ArrayList<Byte>()
            var nextByte: Int
            // read returns -1 at the end of the stream; also stores each byte before it is
            // compared.
            while (cipherInputStream.read().also { nextByte = it } != -1) {
                values.add(nextByte.toByte())
            }
            val bytes = ByteArray(values.size)
            for (i in bytes.indices) {
                bytes[i] = values[i]
            }
            decryptedText = String(bytes, 0, bytes.size, StandardCharsets.UTF_8)
        } catch (e: java.lang.Exception) {
            Log.e(TAG, Log.getStackTraceString(e))
        }

        return decryptedText
    }
}
