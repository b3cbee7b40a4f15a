/*
 * Holds an id, count and name, left at defaults until assigned.
 */
package app.sync.model;

public class NamedCount {
    public int id;
    public int count;
    public String name;
}
