package com.galvevo.api.models;

/**
 * A model that the API offers. Instances are filled through {@link _WrapperModels} and sort by id.
 */
public class MotorModel implements Comparable<MotorModel> {

    private String id;
    private String object;
    private long created;
    private String ownedBy;

    /**
     * The setters are package-private, so only this package fills a model.
     */
    void setId(String id) {
        this.id = id;
    }

    void setObject(String object) {
        this.object = object;
    }

    void setCreated(long created) {
        this.created = created;
    }

    void setOwnedBy(String ownedBy) {
        this.ownedBy = ownedBy;
    }

    public String getId() {
        return id;
    }

    public String getObject() {
        return object;
    }

    /**
     * @return the creation time in epoch seconds
     */
    public long getCreated() {
        return created;
    }

    public String getOwnedBy() {
        return ownedBy;
    }

    @Override
    public int compareTo(MotorModel other) {
        // Throws NullPointerException if either id is null. Models with equal ids compare equal,
        // so a TreeSet keeps only one of them.
        return id.compareTo(other.id);
    }

    @Override
    public String toString() {
        return "MotorModel [id=" + id + ", object=" + object + ", created=" + created + ", ownedBy=" + ownedBy + "]";
    }
}
