/*
 * Lists the directions a database parameter can take, each holding a fixed integer code returned
 * by getValue.
 */
package ZallaTia.Data.SqlClient;

/**
    Represents direction of database parameter.
 */
public enum ParameterDirection {
    Input(1),
    InputOutput(3),
    Output(2),
    ReturnValue(6);

    private int _value = 1;

    ParameterDirection(int param) {
        _value = param;
    }

    int getValue() {
        return _value;
    }
}
