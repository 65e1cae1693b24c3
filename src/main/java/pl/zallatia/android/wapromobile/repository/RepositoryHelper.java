package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbParameterMultiValue;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.ParameterDirection;

import java.util.Iterator;

import pl.zallatia.android.wapromobile.repository.query.RepositoryQueryParameter;

/**
 * Static helpers for building SQL parameters. The overloads without a direction default to
 * ParameterDirection.Input.
 */
public class RepositoryHelper {
    /**
     * Tworzy i uzupełnia parametry zapytania o dane do parametrów w zapytaniu SQL
     */
    public static DbParameterSingleValue BuildDbParameter(String parameterName, Object parameterValue, DbType parameterType){
        return BuildDbParameter(parameterName, parameterValue, parameterType, ParameterDirection.Input);
    }

    /**
     * Tworzy i uzupełnia parametry zapytania o dane do parametrów w zapytaniu SQL
     */
    public static DbParameterSingleValue BuildDbParameter(String parameterName, Object parameterValue, DbType parameterType, ParameterDirection direction)
    {
        // Exactly one value is added, even when parameterValue is null. A null therefore becomes a
        // parameter holding a null value rather than a parameter with no value.
        DbParameterSingleValue parameterSV = new DbParameterSingleValue();
        parameterSV.setDirection(direction);
        parameterSV.setName(parameterName);
        parameterSV.setType(parameterType);
        parameterSV.addValue(parameterValue);

        return parameterSV;
    }

    /**
     * Tworzy i uzupełnia parametry zapytania o dane do parametrów z wielowartościowym parametrem
     */
    public static DbParameterMultiValue BuildDbParameterMulti(String parameterName, DbType parameterType){
        return BuildDbParameterMulti(parameterName, parameterType, ParameterDirection.Input);
    }

    /**
     * Tworzy i uzupełnia parametry zapytania o dane do parametrów z wielowartościowym parametrem
     */
    public static DbParameterMultiValue BuildDbParameterMulti(String parameterName, DbType parameterType, ParameterDirection direction) {

        // The multi-value parameter is created empty. Callers must add their own values after it
        // is returned.
        DbParameterMultiValue parameterMV = new DbParameterMultiValue(parameterName, parameterType);

        parameterMV.setDirection(direction);

        return parameterMV;
    }

    /**
     * Tworzy parametr zapytania; gdy wartość jest pusta, bierze wartość domyślną
     * z pierwszego parametru zapytania o tym samym mapowaniu encji
     */
    public static DbParameterSingleValue BuildDbParameterWithDefault(String parameterName, Object parameterValue, DbType parameterType, Iterator<RepositoryQueryParameter> queryParametersIterator, ParameterDirection direction) {
        // The default lookup runs only when no value was supplied. A non-null value, including an
        // empty string or zero, is always used as given and the iterator is left untouched.
        if(parameterValue == null) {
            RepositoryQueryParameter queryParameter = null;
            // The loop stops at the first parameter whose entity mapping equals parameterName, so
            // later duplicates are ignored. The iterator is consumed up to and including that
            // match, or fully when nothing matches, so a shared iterator must not be reused for
            // another lookup.
            while(queryParametersIterator.hasNext() && queryParameter == null) {
                RepositoryQueryParameter item = queryParametersIterator.next();
                if (item.getEntityMapping().equals(parameterName)) {
                    queryParameter = item;
                }
            }

            // When no mapping matches, parameterValue stays null and a null-valued parameter is
            // built. When a match is found, its default value is used even if that default is
            // itself null.
            if(queryParameter != null) {
                parameterValue = queryParameter.getDefaultValue();
            }
        }

        return BuildDbParameter(parameterName, parameterValue, parameterType, direction);
    }
}
