package ZallaTia.Common.Component;

/**
 * Interfejs relacji pomiędzy obiektami typu Componenet dla danych.
 */
public interface IComponentDataRelationship {
}
