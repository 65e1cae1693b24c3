package ZallaTia.Common.Files;

/**
 * Interfejs okreslajacy plik binarny
 */
public interface IContentItem {
}
