/*
 * Holds one heading's type, text, reference and page index; values are fixed at construction and
 * read only through getters, since there are no setters.
 */
package com.zenvovex.jrservlet.sample;

public class HeadingBean {

    private Integer headingType = null;
    private String headingText = null;
    private String reference = null;
    private Integer pageIndex = null;
    
    /**
     * Any argument may be null; it is stored as given and returned unchanged by its getter.
     */
    public HeadingBean(Integer headingType, String headingText, String reference, Integer pageIndex) {
        super();
        this.headingType = headingType;
        this.headingText = headingText;
        this.reference = reference;
        this.pageIndex = pageIndex;
    }

    public Integer getHeadingType() {
        return headingType;
    }
    
    public String getHeadingText() {
        return headingText;
    }
    
    public String getReference() {
        return reference;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

}
