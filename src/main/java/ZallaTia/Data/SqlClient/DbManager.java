package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.util.HashMap;
import java.util.Map;

/**
 * Klasa ułatwia zarządzanie połączeniem z bazą danych.
 */
public class DbManager {

    private DbCredentials _credentials = null;
    private final Map<String, IDbConnector> _dbConnectorDictionary = new HashMap<>();
    private IDbConnector _defaultDbConnector = null;
    private ProviderType _providerType = ProviderType.None;

    /**
     * Konstruktor klasy DbManager.
     *
     * @param type Dostawca bazy danych.
     * @param credentials Parametry połączenia do bazy danych.
     * @throws LibraryException W przypadku nieprawidłowych parametrów połączenia do bazy danych.
     */
    public DbManager(ProviderType type, DbCredentials credentials) throws LibraryException {

        // The constructor is the only gate on the provider type, so the None branches in the
        // connector factories cannot be reached through it.
        if (type == ProviderType.None) {
            throw new LibraryException(Dictionary.getInstance().translate("fff77574-0aea-4dca-85db-fc638be6d2fc",
                    "Dostawca bazy danych nie może być typu 'None'.", ContextType.Error));
        }

        if (credentials == null) {
            throw new LibraryException(Dictionary.getInstance().translate("2d798796-611b-49fa-b45f-896cdf79cb83",
                    "Parametry połączenia z bazą danych nie mogą być nullem.", ContextType.Error));
        }

        _providerType = type;
        _credentials = credentials;
    }

    /**
     * Zamyka połączenie z bazą danych.
     *
     * @param connector Połączenie z bazą danych.
     * @throws LibraryException W przypadku błędów w działaniu.
     */
    private void closeDbConnector(IDbConnector connector) throws LibraryException {
        if (connector != null) {
            connector.close();
        }
    }

    /**
     * Pobiera lub tworzy nazwane połączenie z bazą danych.
     *
     * @param name Nazwa połączenia.
     * @return Obiekt połączenia z bazą danych.
     * @throws LibraryException W przypadku błędów w działaniu.
     */
    private IDbConnector createDbConnector(String name) throws LibraryException {

        // Named connectors are cached per name, so repeated calls with the same name return the
        // same instance without opening it.
        IDbConnector connector = _dbConnectorDictionary.get(name);

        if (connector == null) {

            switch (_providerType) {

                case None:

                    throw new LibraryException(Dictionary.getInstance().translate("67d01e58-bdfc-4eca-b60a-34238bad4628",
                            "Nie można utworzyć połączenia typu 'None'.", ContextType.Error));

                // Only SqlLite creates a connector; it is stored under the name before being
                // returned, and later calls reuse it.
                case SqlLite:

                    connector = new SQLiteConnector(_credentials);
                    _dbConnectorDictionary.put(name, connector);
                    break;
            }
        }

        return connector;
    }

    /**
     * Pobiera lub nawiązuje połączenie z bazą danych.
     *
     * @return Obiekt połączenia z bazą danych.
     * @throws LibraryException W przypadku błędów w działaniu.
     */
    private IDbConnector createDefaultDbConnector() throws LibraryException {

        // Unlike named connectors, the default connector is opened on every call, not just when it
        // is first created.
        switch (_providerType) {

            case None:

                throw new LibraryException(Dictionary.getInstance().translate("67d01e58-bdfc-4eca-b60a-34238bad4628",
                        "Nie można utworzyć połączenia typu 'None'.", ContextType.Error));

            case SqlLite:

                if (_defaultDbConnector == null) {
                    _defaultDbConnector = new SQLiteConnector(_credentials);
                }

                _defaultDbConnector.open();
                break;

        }

        return _defaultDbConnector;
    }

    /**
     * Niszczy domyślne połączenie z bazą danych.
     *
     * @throws LibraryException W przypadku błędów w działaniu.
     */
    public final void destroyDbConnector() throws LibraryException {
            // Clearing the field after closing makes the next getDbConnector() build a fresh
            // connector instead of reusing the closed one.
            closeDbConnector(_defaultDbConnector);
            _defaultDbConnector = null;
    }

    /**
     * Niszczy nazwane połączenie z bazą danych.
     *
     * @param name Nazwa połączenia.
     * @throws LibraryException W przypadku błędów w działaniu.
     */
    public final void destroyDbConnector(String name) throws LibraryException {
        // Closing goes through the lookup first, so an unknown name does nothing apart from the
        // remove call.
        closeDbConnector(getNamedDbConnector(name));
        _dbConnectorDictionary.remove(name);
    }

    /**
     * Pobiera domyślne połączenie z bazą danych.
     *
     * @return Obiekt połączenia z bazą danych
     * @throws LibraryException W przypadku błędów w działaniu.
     */
    public final IDbConnector getDbConnector() throws LibraryException {
         return createDefaultDbConnector();
    }

    /**
     * Pobiera nazwane połączenie z bazą danych.
     *
     * @param name Nazwa połączenia.
     * @return Obiekt połączenia z bazą danych
     * @throws LibraryException W przypadku błędów w działaniu.
     */
    public final IDbConnector getDbConnector(String name) throws LibraryException
    {
        return createDbConnector(name);
    }

    /**
     * Pobiera nazwane połączenie z bazy danych.
     *
     * @param name Nazwa połączenia.
     * @return Obiekt połączenia z bazą danych.
     */
    private IDbConnector getNamedDbConnector(String name)
    {
        return _dbConnectorDictionary.get(name);
    }
}
