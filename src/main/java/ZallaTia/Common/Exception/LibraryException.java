/*
 * Checked exception that carries a user-facing description apart from the technical message.
 * ExceptionHandler shows the description as the category and the message under it. The
 * one-argument constructor leaves the message null.
 */
package ZallaTia.Common.Exception;

public class LibraryException extends Exception{

    private static final long serialVersionUID = -1269343915828335224L;
    private final String _description;

    public LibraryException(String description) {
        super();
        this._description = description;
    }
    
    public LibraryException(String description,String message)
    {
        super(message);
        this._description = description;
    }

    public LibraryException(String description,String message, Exception ex) {
        super(message, ex);
        this._description = description;
    }

    public String getDescription() {
        return this._description;
    }
    
}
