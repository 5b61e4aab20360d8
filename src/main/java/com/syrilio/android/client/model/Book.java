/*
 * Holds one book's catalog record, with a setter per field. Three setters write two fields:
 * setBookId also sets id, setTitleBook also sets bookName, and setPicurl also sets imgUrl, so the
 * fields the screens read follow the parsed ones unless a later direct setter replaces them. Many
 * getters are aliases over one field: getCoverUrl, getImageUrl, getImage and getCoverImage all
 * read imgUrl, and getPress and getPublisher both read publishing. keywords and currentUrl have
 * getters but no setter in this class.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A book as the book, book-list and search requests return it. The screens read some fields
 * under other names; those getters return the field the parsers fill.
 */
public class Book implements Serializable {
    /**
     * Boxed, so this stays null until setBookId is called, while id starts at zero. After
     * setBookId(5), both fields are 5.
     */
    private Integer bookId;
    private String isbn;
    private String impression;
    private String edition;
    private String publication;
    private String printed;
    /**
     * This is read back through getCategory, and it is separate from categoryId.
     */
    private String categoryBird;
    private String audienceAge;
    private String publishing;
    private String publishingBrands;
    private String planningAgencies;
    private String titleBook;
    private String titleMerchandise;
    private String mesh;
    /**
     * Boxed and null until setPricing is called. getPricing returns that null as is, while
     * getPrice turns it into 0.
     */
    private Long pricing;
    private String author;
    private String translatorName;
    private String illustrationPeople;
    private int language;
    private String wordsNum;
    private String partsNum;
    private String format;
    /**
     * Text, written only by setPage and read only by getPagesNumber.
     */
    private String page;
    private int pakage;
    private String paper;
    private String weight;
    private String guide;
    /**
     * Read by both getDescription and getContent, so the two always return the same text.
     */
    private String contentsSummary;
    private String wonderfulPage;
    private String aboutAuthor;
    private String editorRecommended;
    private String directory;
    private String picurl;
    /**
     * Separate from imgUrl: getImages returns this, and no setter copies it into the cover fields.
     */
    private String pictureImg;
    private String picurllarge;
    private int invalidFlag;
    /**
     * This is read through getParentCategoryId and is zero until its setter runs.
     */
    private int dangParentCategoryId;
    private int dangCategoryId;
    private String categoryId;
    /**
     * Copied from titleBook by setTitleBook. A later setBookName changes only this field, so
     * getName and getTitle can then differ.
     */
    private String bookName;
    private String reason;
    /**
     * Also written by setBookId. setId changes only this field, so after setBookId(5) then
     * setId(9), getBookId gives 5 and getId gives 9.
     */
    private int id;
    /**
     * Written by setPicurl, setImgUrl and setImage, and the last of them decides every cover
     * getter. getPicurl keeps whatever setPicurl stored.
     */
    private String imgUrl;
    private String detailUrl;
    /**
     * This is not contentsSummary. getIntro returns this, while getDescription and getContent
     * return contentsSummary.
     */
    private String summary;
    /**
     * No setter in this class writes this, so getKeywords returns null on a book built through
     * these setters.
     */
    private String keywords;
    /**
     * Like keywords, this has no setter here, so getCurrentUrl stays null on a book built through
     * these setters.
     */
    private String currentUrl;

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
        // The int is boxed into bookId and also copied into id, so getId matches getBookId until
        // setId is called on its own.
        this.id = bookId;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getImpression() {
        return impression;
    }

    public void setImpression(String impression) {
        this.impression = impression;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public void setPrinted(String printed) {
        this.printed = printed;
    }

    public void setCategoryBird(String categoryBird) {
        this.categoryBird = categoryBird;
    }

    public String getAudienceAge() {
        return audienceAge;
    }

    public void setAudienceAge(String audienceAge) {
        this.audienceAge = audienceAge;
    }

    public String getPublishing() {
        return publishing;
    }

    public void setPublishing(String publishing) {
        this.publishing = publishing;
    }

    public void setPublishingBrands(String publishingBrands) {
        this.publishingBrands = publishingBrands;
    }

    public void setPlanningAgencies(String planningAgencies) {
        this.planningAgencies = planningAgencies;
    }

    public String getTitleBook() {
        return titleBook;
    }

    public void setTitleBook(String titleBook) {
        this.titleBook = titleBook;
        // Copies the title into bookName so getName returns it. A setBookName call made before
        // this one is overwritten, and one made after it wins.
        this.bookName = titleBook;
    }

    public void setTitleMerchandise(String titleMerchandise) {
        this.titleMerchandise = titleMerchandise;
    }

    public void setMesh(String mesh) {
        this.mesh = mesh;
    }

    public Long getPricing() {
        return pricing;
    }

    public void setPricing(long pricing) {
        this.pricing = pricing;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTranslatorName() {
        return translatorName;
    }

    public void setTranslatorName(String translatorName) {
        this.translatorName = translatorName;
    }

    public String getIllustrationPeople() {
        return illustrationPeople;
    }

    public void setIllustrationPeople(String illustrationPeople) {
        this.illustrationPeople = illustrationPeople;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getWordsNum() {
        return wordsNum;
    }

    public void setWordsNum(String wordsNum) {
        this.wordsNum = wordsNum;
    }

    public String getPartsNum() {
        return partsNum;
    }

    public void setPartsNum(String partsNum) {
        this.partsNum = partsNum;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getPakage() {
        return pakage;
    }

    public void setPakage(int pakage) {
        this.pakage = pakage;
    }

    public void setPaper(String paper) {
        this.paper = paper;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String getContentsSummary() {
        return contentsSummary;
    }

    public void setContentsSummary(String contentsSummary) {
        this.contentsSummary = contentsSummary;
    }

    public void setWonderfulPage(String wonderfulPage) {
        this.wonderfulPage = wonderfulPage;
    }

    public String getAboutAuthor() {
        return aboutAuthor;
    }

    public void setAboutAuthor(String aboutAuthor) {
        this.aboutAuthor = aboutAuthor;
    }

    public String getEditorRecommended() {
        return editorRecommended;
    }

    public void setEditorRecommended(String editorRecommended) {
        this.editorRecommended = editorRecommended;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
        // Copies the picture into imgUrl for the cover getters. A later setImgUrl or setImage
        // replaces that copy but leaves picurl as it was.
        this.imgUrl = picurl;
    }

    public String getPictureImg() {
        return pictureImg;
    }

    public void setPictureImg(String pictureImg) {
        this.pictureImg = pictureImg;
    }

    public void setPicurllarge(String picurllarge) {
        this.picurllarge = picurllarge;
    }

    public void setInvalidFlag(int invalidFlag) {
        this.invalidFlag = invalidFlag;
    }

    public void setDangParentCategoryId(int dangParentCategoryId) {
        this.dangParentCategoryId = dangParentCategoryId;
    }

    public void setDangCategoryId(int dangCategoryId) {
        this.dangCategoryId = dangCategoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImage() {
        return imgUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getName() {
        return bookName;
    }

    public String getIntro() {
        return summary;
    }

    public String getCoverUrl() {
        return imgUrl;
    }

    public String getPress() {
        return publishing;
    }

    public String getTitle() {
        return titleBook;
    }

    public String getPublisher() {
        return publishing;
    }

    public String getDescription() {
        return contentsSummary;
    }

    public String getWordsNumber() {
        return wordsNum;
    }

    public String getIllustration() {
        return illustrationPeople;
    }

    public String getSuitableAge() {
        return audienceAge;
    }

    public String getPagesNumber() {
        return page;
    }

    public String getPublicationDate() {
        return publication;
    }

    public String getEditorRecommendation() {
        return editorRecommended;
    }

    public String getContent() {
        return contentsSummary;
    }

    public String getAuthorIntro() {
        return aboutAuthor;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getParentCategoryId() {
        return dangParentCategoryId;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public long getPrice() {
        // Unboxes pricing and gives 0 when setPricing was never called, the case where getPricing
        // would give null.
        return pricing != null ? pricing : 0L;
    }

    public String getCoverImage() {
        return imgUrl;
    }

    public String getImages() {
        return pictureImg;
    }

    public String getCategory() {
        return categoryBird;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Writes imgUrl alone, the same as setImgUrl. picurl is not touched, so after setPicurl("a")
     * then setImage("b"), getPicurl gives "a" and getCoverUrl gives "b".
     */
    public void setImage(String image) {
        // Both book parsers read the cover from "imgUrl"; one names it image.
        this.imgUrl = image;
    }
}
