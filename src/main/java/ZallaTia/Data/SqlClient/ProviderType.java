package ZallaTia.Data.SqlClient;

/**
 * Database provider type enumerator.
 */
public enum ProviderType {
   /**
    * Not specifed provider type.
    */
   None,
   /**
    * SQLIte3 database provider type.
    */
   SqlLite
}
