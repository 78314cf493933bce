package valrenex.threebeavers.com.valrenex.ModelClass;

/** A document category of the user's, as the server lists it. */
public class DocCat {

    private final String catId, catName;

    public DocCat(String catId, String catName) {
        this.catId = catId;
        this.catName = catName;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }
}
