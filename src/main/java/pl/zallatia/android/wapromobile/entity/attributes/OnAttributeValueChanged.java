/*
 * Callback that receives the id of an attribute value that changed and may throw.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

public interface OnAttributeValueChanged {
    void valueChanged(Integer id) throws Exception;
}
