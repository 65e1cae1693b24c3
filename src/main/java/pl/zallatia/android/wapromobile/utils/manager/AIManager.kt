/*
 * Rewrites a document's remarks with the OpenAI chat completions API and stores the result. The
 * constructor gathers the API key and the remarks parameters, which are either passed in or looked
 * up by document type. From them it builds a system prompt and a user prompt. call then sends both
 * as a raw JSON body. It puts the first answer into the document, saves an AIRemarks record with
 * the token usage, and on failure leaves a message in _errorMsg for getErrorMsg. The no-argument
 * constructor leaves every prompt and the key empty.
 */
package pl.zallatia.android.wapromobile.utils.manager

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import pl.zallatia.android.wapromobile.entity.airemarks.AIFieldType
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarks
import pl.zallatia.android.wapromobile.entity.airemarks.AIRemarksParam
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksParamRepository
import pl.zallatia.android.wapromobile.repository.airemarks.AIRemarksRepository
import pl.zallatia.android.wapromobile.repository.airemarks.AIServiceDictionaryRepository
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner
import java.util.concurrent.ExecutionException

class AIManager {
    private var _apiKey: String = ""
    private val _url = "https://api.openai.com/v1/chat/completions"
    private var _errorMsg: String = ""
    private var _addTask: String = ""
    private var _systemP: String = ""
    private var _userP: String = ""
    private var _ctx: Context? = null
    private var _document: Document? = null
    private var _lm: LanguageManager? = null
    private var _param: AIRemarksParam? = null
    private var _translation: Boolean = false

    /**
     * This is the AIFieldType code of an extra document field to mention in the prompt. 0 means no
     * field is added.
     */
    private var _addField: Int = 0

    /**
     * This mirrors only the response fields that Gson needs, namely choices[].message.content.
     * Other JSON keys are ignored on parsing.
     */
    private class OpenAIResponse {
        var choices: Array<Choice> = emptyArray()

        class Choice {
            var message: Message = Message()
        }
        class Message {
            var content: String = ""
        }
    }


    constructor()
    @Throws(Exception::class)
    constructor(doc: Document, aip : AIRemarksParam?, ctx: Context){
        _ctx = ctx
        _document=doc
        _lm = LanguageManager()

        // An explicit parameter object takes precedence, and the repository lookup by document
        // type is only a fallback. If both are null, the run block below is skipped and both
        // prompts stay empty.
        _param = aip ?: AIRemarksParamRepository(null).getAIRemarksParamByDocumentType(doc.type)

        // The API key comes from the dictionary entry with source id 1. When there is no entry or
        // no key, _apiKey stays empty and the request is sent with "Bearer " only.
        val aiServiceDictionary = AIServiceDictionaryRepository(null).getAIServiceDictionarySourceId(1)
        if(aiServiceDictionary != null) {
            _apiKey = aiServiceDictionary.apiKey?: ""
        }

        _param?.run{
            _translation=isTranslationActive

            // escaped for embedding in the JSON request body
            _addTask=(addTask ?: "")
                .replace("\"", "\\\"")
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t")

            _addField=addField1 ?: 0
            var _addFieldName = getStringNameFromAIFieldType(AIFieldType.getType(_addField))
            var _addFieldData = getStringDataFromAIFieldType(doc,AIFieldType.getType(_addField))

            // For example, with translation off and an instruction X, the prompt begins "Process
            // the following remarks. follow the user instruction: 'X'. Only remarks body…". With
            // translation on, it reads "…Translate them into Polish. And follow the user
            // instruction on already translated text: 'X'. …".
            _systemP=(if(_translation){"Process the following remarks. Translate them into Polish. And "} else {"Process the following remarks. "})
            _systemP+=(if(_addTask.length>0){"follow the user instruction"} else {""})
            _systemP+=(if(_translation){" on already translated text: '"} else {": '"})
            _systemP+=(if(_addTask.length>0){_addTask+"'. "} else {""})
            _systemP+="Only remarks body in answer is needed. Do not repeat the instructions. Do not add headers. A single process: A combination of translation and other tasks in one sentence, without divisions or headings."
            // The field label comes from getStringNameFromAIFieldType and its value from the
            // document. The hint is added only when _addField is positive.
            _systemP+=(if(_addField>0){"Consider that "+_addFieldName+" is "+_addFieldData+" if needed in instruction. "}else{""})

            // Only the remarks text is escaped here, because the "Remarks: " prefix needs no
            // escaping. A null remarks value becomes an empty string.
            _userP="Remarks: "+(doc.remarks ?: "")
                .replace("\"", "\\\"")
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t")

        }

    }

    fun getApiKey():String {
        return _apiKey
    }

    fun getErrorMsg():String {
        return _errorMsg
    }

    private fun getStringDataFromAIFieldType(doc:Document, t:AIFieldType):String{
        // Any type not listed falls through to an empty string, and so does a null field on the
        // document.
        val ret = when(t){
            AIFieldType.IssueDate -> doc.issueDate?.toString() ?: ""
            AIFieldType.CurrencySymbol -> doc.currencySymbol ?: ""
            AIFieldType.WorthGross -> doc.worthGrossText ?: ""
            AIFieldType.WorthNet -> doc.worthNetText ?: ""
            AIFieldType.Discount -> doc.discountText ?: ""
            else -> ""
        }
        return ret
    }

    private fun getStringNameFromAIFieldType(t:AIFieldType):String{
        val ret = when(t){
            AIFieldType.IssueDate -> "Data"
            AIFieldType.CurrencySymbol -> "Waluta"
            AIFieldType.WorthGross -> "Wartość Brutto"
            AIFieldType.WorthNet -> "Wartość Netto"
            AIFieldType.Discount -> "Rabat/Narzut %"
            else -> ""
        }
        return ret
    }

    @Throws(ExecutionException::class, InterruptedException::class)
    fun call() {
        // The prompts are spliced into the JSON text directly and not serialised, so they must
        // already be escaped as JSON string content.
        val requestBody = """{"model": "gpt-4","messages": [{"role": "system","content": "${_systemP}"},{"role": "user","content": "${_userP}"}],"temperature": 0.7,"max_tokens": 2048,"top_p": 1}"""

        // res stays 0 when an exception is thrown before a response code arrives, and the error
        // message then reports 0.
        var res=0
        try {
            val url = URL(_url)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json; utf-8")
            connection.setRequestProperty("Authorization", "Bearer $_apiKey")
            connection.doOutput = true

            connection.outputStream.use {
                val bytes = requestBody.toByteArray()
                it.write(bytes, 0, bytes.size)
            }

            res = connection.responseCode
            println("Response code: $res")

            try {
                // The \A delimiter makes Scanner return the whole stream as one token. For a
                // non-success status, inputStream throws, and the outer catch handles that after
                // disconnect.
                val s = Scanner(connection.inputStream, "utf-8")
                s.useDelimiter("\\A").use {
                    val responseBody = it.next()

                    val gson = Gson()
                    val response = gson.fromJson(responseBody, OpenAIResponse::class.java)

                    // Only the first choice is used, and an empty choices array throws and falls
                    // into the catch.
                    var remark = response.choices[0].message.content

                    // Wyciągnij usage.total_tokens z odpowiedzi i zapisz w zmiennej tokens
                    val tokens = JsonParser.parseString(responseBody).asJsonObject
                        .getAsJsonObject("usage")
                        .get("total_tokens").asInt

                    // Pobierz wartość remarks z obiektu doc
                    val originalRemarks = _document?.remarks ?: ""

                    // Skróć remark do 1000 znaków, jeżeli jest dłuższy
                    if (remark.length > 1000) {
                        // For example, a 1,250-character answer keeps its first 1,000 characters.
                        remark = remark.substring(0, 1000)
                    }

                    // Only the in-memory document is updated here, and this class does not persist
                    // it.
                    _document?.remarksWithNoProperty = remark

                    val r = AIRemarksRepository(null)
                    // This runs before getNewId, so the new id is taken after that cleanup, and
                    // the same id is then passed both inside the entity and as insertEntity's
                    // second argument.
                    r.deleteRubbishEntity()
                    val newId = r.getNewId()
                    r.insertEntity(AIRemarks(
                        newId,
                        originalRemarks,  // używamy wartości pobranej z doc.remarks
                        remark,
                        -1,
                        _lm?.getActiveLang(),
                        (if (_translation) 1 else 0),
                        24,
                        tokens
                    ), newId)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // _errorMsg is set only when the status was not 200. A failure after a 200 response,
            // such as a parse or database error, leaves it as it was.
            if (res!=HttpURLConnection.HTTP_OK) {
                _errorMsg = "Wystąpił błąd " + res.toString() + " podczas operacji LLM, uwagi nie zostały zmienione."
                if (res==HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                    // Status 402 gets an extra note that funds are missing.
                    _errorMsg+=" Brak środków."
                }
            }
        }
    }
}
