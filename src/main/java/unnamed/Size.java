package unnamed;

public class Size implements Comparable<Size> {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * compare by area
     * @param b
     * @return
     */
    public int compareArea(Size b){
        int sa=width*height;
        int sb=b.width*b.height;
        if(sb<sa){
            return 1;//sb < sa
        }else if(sb>sa){
            return -1;
        }
        return 0;
    }

    public Size coverSize(Size b){
        // Cross-multiplying compares aspect ratios without division. Scales this to cover b with
        // the same aspect: 4x3 against 100x100 gives 133x100, integer division truncating.
        if(width*b.height<=b.width*height){
            return new Size(b.width,b.width*height/width);
        }else{
            return new Size(width*b.height/height,b.height);
        }
    }

    public Size fitSize(Size b){
        // Scales this to fit inside b: 4x3 against 100x100 gives 100x75.
        if(width*b.height>=b.width*height){
            return new Size(b.width,b.width*height/width);
        }else{
            return new Size(width*b.height/height,b.height);
        }
    }
    @Override
    public boolean equals(Object o) {

        // If the object is compared with itself then return true
        if (o == this) {
            return true;
        }

        /* Check if o is an instance of Size or not
          "null instanceof [type]" also returns false */
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // typecast o to Size so that we can compare data members
        Size b = (Size) o;

        // Compare the data members and return accordingly
        return width == b.width && height == b.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    public Size transpose(){
        return  new Size(height,width);
    }
    @Override
    public int compareTo(Size b) {
        return this.compareArea(b);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
