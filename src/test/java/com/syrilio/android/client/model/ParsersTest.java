/*
 * Checks the JSON parsers on replies made for the test, calling them as the screens do and reading
 * the models through the screens' getters. The org.json inputs use single quotes, which its
 * tokenizer accepts. The tests fix how each parser meets bad input. Some stop at the first bad
 * entry and keep what came before. Others skip it and go on. A field of the wrong type can end a
 * parse part-way and leave the later fields unset. Robolectric supplies the application context
 * that the image loader needs for parseShopInfo.
 */
package com.syrilio.android.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The parsers as the screens call them, on server replies made for the test. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void shopInfoFillsTheShopAndStopsAtAWrongTypedFlag() throws Exception {
        // parseShopInfo warms the image cache; BaseApplication initialises the loader first.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        // Shop fields with boolean flags, nested statistic and kind objects and numeric flags; the
        // string is used both bare and under 'data'.
        String data = "{'name':'Little Lamp','shopId':'88','headImg':'','qrCode':'','isSupplier':true,"
                + "'isAgent':false,'isLockAgent':true,'isHaveUserAuthentication':false,"
                + "'isHaveEnterpriseAuthentication':false,'isFullFreeShipping':true,"
                + "'statistic':{'goods':'12','agent':'3'},'kind':{'code':'B','name':'Books'},"
                + "'fansNum':'40','isFavourite':1,'agentType':2}";
        // parseShopInfo reads the object under 'data'.
        Shop shop = JsonParser2.parseShopInfo(new JSONObject("{'data':" + data + "}"));
        assertEquals("Little Lamp", shop.getShopName());
        assertEquals("88", shop.getShopId());
        assertTrue(shop.isSupplier());
        assertTrue(shop.isLockAgent());
        assertEquals("Books", shop.getKind().getName());
        assertEquals(1, shop.getFavoriteFlag());
        assertEquals(2, shop.getAgentType());

        // "isAgent" as text ends the parse there: what came before stays, the rest is unset.
        Shop odd = JsonParser2.parseShopInfo(new JSONObject("{'data':" + data.replace("'isAgent':false", "'isAgent':'no'") + "}"));
        // Fields read before isAgent (name, isSupplier) are kept; isLockAgent stays false and kind
        // null.
        assertEquals("Little Lamp", odd.getName());
        assertTrue(odd.isSupplier());
        assertFalse(odd.isLockAgent());
        assertNull(odd.getKind());

        // With no 'data' key the result is a Shop with no name, not null.
        assertNull(JsonParser2.parseShopInfo(new JSONObject("{'status':'200'}")).getName());

        // The shop screen reads the same reply into ShopInfo, the shop as the login reads it.
        ShopInfo info = new ShopInfo().parse("{'statusCode':0,'data':" + data + "}");
        assertEquals("Little Lamp", info.getShopName());
        assertTrue(info.isSupplier());
        // statistic.goods "12" becomes the counts' goods number.
        assertEquals("12", info.getCounts().getGoodsNum());
        // A reply without 'data' makes parse return null.
        assertNull(new ShopInfo().parse("{'statusCode':0}"));
    }

    @Test
    public void splashAdBannerReadsItsFieldsWithDefaults() throws Exception {
        // A numeric id of 12 comes back as "12"; with no type key the type is 0.
        BannerItem ad = JsonParser2.parseBanner(new JSONObject(
                "{'id':12,'img':'http://img.test/ad.png','url':'http://shop.test/a','delay':3}"));
        assertEquals("12", ad.getId());
        assertEquals("http://img.test/ad.png", ad.getImage());
        assertEquals("http://shop.test/a", ad.getUrl());
        assertEquals(0, ad.getType());

        // A list entry that is not an object ends the list; the banners before it stay.
        ArrayList<BannerItem> list = JsonParser2.parseBannerList(new JSONArray(
                "[{'id':'1','img':'a.png'},{'id':'2','img':'b.png'},'broken',{'id':'4'}]"));
        // Entries 1 and 2 are kept; 'broken' ends the list, so the entry with id 4 is dropped.
        assertEquals(2, list.size());
        assertEquals("b.png", list.get(1).getImage());
    }

    @Test
    public void bookSearchSkipsABadEntry() throws Exception {
        // The bare 7 is skipped rather than ending the list, so the entry with bookId 9 after it
        // is kept; pricing 1999 is read as the price.
        ArrayList<Book> books = ModelParser.parseBooks(new JSONArray(
                "[{'bookId':5,'titleBook':'The Lamp','isbn':'9787000000001','pricing':1999},7,{'bookId':9}]"));
        assertEquals(2, books.size());
        assertEquals(5, (int) books.get(0).getBookId());
        assertEquals("The Lamp", books.get(0).getTitleBook());
        assertEquals(1999, books.get(0).getPrice());
        assertEquals(9, (int) books.get(1).getBookId());
    }

    @Test
    public void orderListCarriesGoodsConsigneeAndRefund() throws Exception {
        // A full order: consignee, two goods and a refund timeline whose reason is read from the
        // key 'reson'.
        String order = "{'no':'A1','status':'2','shopName':'Little Lamp','totalPrice':'30.00',"
                + "'consignee':{'realName':'Wang','mobile':'13800000000','deliverPrice':800},"
                + "'orderGoods':[{'name':'Book one','count':'1','unitPrice':'10.00','price':'10.00'},"
                + "{'name':'Book two','count':'2','unitPrice':'10.00','price':'20.00'}],"
                + "'haveRefundApply':true,'refundTimeline':{'applyTime':'2024-01-02','reson':'late','isRefunded':true}}";
        // The second order lacks its consignee, which ends the list there.
        ArrayList<Order> orders = JsonParser2.parseOrderList(new JSONArray(
                "[" + order + ",{'no':'A2','orderGoods':[]}]"));
        // Only A1 survives.
        assertEquals(1, orders.size());
        Order first = orders.get(0);
        assertEquals("A1", first.getNo());
        assertEquals(2, first.getGoods().size());
        assertEquals("Book two", first.getGoods().get(1).getName());
        assertEquals("2", first.getGoods().get(1).getCount());
        assertEquals("Wang", first.getConsignees().getRealName());
        // haveRefundApply true makes hasRefund true.
        assertTrue(first.hasRefund());
        assertEquals("late", first.getRefund().getReason());
    }

    @Test
    public void mediaListKeepsKnownKindsAndFallsBackToTheId() throws Exception {
        // Both parsers' results go into one list to check the MediaType each gives.
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        // imageUrl starts with a comma, yet the image is g1.png, the first name; price 1999 is
        // shown as "19.99".
        items.addAll(MediaParser.parseMerchandiseList(new JSONArray(
                "[{'shopMerchandiseId':31,'title':'Lamp','imageUrl':',g1.png,g2.png','price':1999}]")));
        // 'broken' and the type-9 entry are skipped without ending the list, so the type-3 entry
        // after them is kept. Type 1 becomes ARTICLE and type 3 AUDIO; an entry with 'id' uses it,
        // and one with only 'wemediaId' uses that.
        items.addAll(MediaParser.parseWemediaList(new JSONArray(
                "[{'type':1,'id':'7','title':'Reading at night','primaryImage':'p.png','createTime':0},"
                + "'broken',{'type':9,'id':'8'},{'type':3,'wemediaId':'w3','title':'Bedtime story'}]")));
        // One merchandise plus two media items makes 3.
        assertEquals(3, items.size());
        assertEquals(MediaItem.MediaType.GOOD, items.get(0).getMediaType());
        assertEquals("31", items.get(0).getMediaId());
        assertEquals("g1.png", items.get(0).getMediaImage());
        assertEquals("19.99", items.get(0).getMediaSubtitle());
        assertEquals(MediaItem.MediaType.ARTICLE, items.get(1).getMediaType());
        assertEquals("7", items.get(1).getMediaId());
        assertEquals("p.png", items.get(1).getMediaImage());
        assertEquals(MediaItem.MediaType.AUDIO, items.get(2).getMediaType());
        assertEquals("w3", items.get(2).getMediaId());
        assertEquals("Bedtime story", items.get(2).getMediaTitle());
    }

    @Test
    public void aBookABannerAndTheUserAnswerUnderTheNamesTheirScreensRead() throws Exception {
        // A book the search returns carries its id, title and cover as bookId, titleBook, picurl.
        Book book = JsonParser2.parseBooks2(new JSONArray(
                "[{'bookId':31,'titleBook':'The Lamp','picurl':'a.jpg,b.jpg'}]")).get(0);
        // The cover is the first name of the comma list in picurl.
        assertEquals(31, book.getId());
        assertEquals("The Lamp", book.getName());
        assertEquals("a.jpg", book.getCoverUrl());

        // A type-0 banner opens the book whose id it carries; its description titles the page.
        BannerItem banner = JsonParser2.parseBanner(new JSONObject("{'id':'31','linkType':0,'description':'Spring'}"));
        assertEquals("31", banner.getBookId());
        assertEquals("31", banner.getContentId());
        assertEquals("Spring", banner.getData());

        // getName reads realName, not nickName.
        UserInfo2 user = JsonParser2.parseUser(new JSONObject("{'realName':'Ann Lee','nickName':'ann','userHead':'h.png'}"));
        assertEquals("Ann Lee", user.getName());
        assertEquals("h.png", user.getHeadUrl());

        // getAddress reads currentAddress and getBookAddress reads address; joinUrl becomes the
        // mark URL.
        BookDrift drift = JsonParser2.parseBookDrifts(new JSONArray(
                "[{'address':'Beijing','currentAddress':'Tianjin','joinUrl':'http://d.test/j'}]")).get(0);
        assertEquals("Tianjin", drift.getAddress());
        assertEquals("Beijing", drift.getBookAddress());
        assertEquals("http://d.test/j", drift.getMarkUrl());
    }

    @Test
    public void studioListsCarryTheIdSourceAndPicturesTheirScreensRead() throws Exception {
        // activityId 7 becomes id "7", type 3 the source "3", categoryName the type and
        // activityDetail the content.
        MediaActive active = JsonParser2.parseActivities(new JSONArray(
                "[{'activityId':7,'type':3,'categoryName':'Outdoor','activityDetail':'d'}]")).get(0);
        assertEquals("7", active.getId());
        assertEquals("3", active.getFrom());
        assertEquals("Outdoor", active.getType());
        assertEquals("d", active.getContent());
        // A poll with no type gets the source "1"; enjoy becomes the praise count.
        MediaBallot vote = JsonParser2.parseActivityPolls(new JSONArray("[{'activityPollId':8,'enjoy':4}]")).get(0);
        assertEquals("8", vote.getId());
        assertEquals("1", vote.getFrom());
        assertEquals("4", vote.getPraise());

        // wemediaId, title, primaryImage and wemediaUrl become the audio's id, name, image and
        // detail URL.
        MediaAudio audio = JsonParser2.parseWemediaAudios(new JSONArray(
                "[{'wemediaId':'w1','title':'Night','primaryImage':'p.png','wemediaUrl':'http://m.test/w1'}]")).get(0);
        assertEquals("w1", audio.getId());
        assertEquals("Night", audio.getName());
        assertEquals("p.png", audio.getImgUrl());
        assertEquals("http://m.test/w1", audio.getDetailUrl());

        // fastjson fills ArticleDetail by field name.
        ArticleDetail image = com.alibaba.fastjson.JSON.parseArray("[{'id':'i1','title':'Sea'}]", ArticleDetail.class).get(0);
        assertEquals("i1", image.getId());
        assertEquals("Sea", image.getTitle());

        // The comma-separated images split into three entries.
        TodayArticle article = JsonParser2.parseArticleList2(new JSONArray("[{'images':'a.png,b.png,c.png'}]")).get(0);
        assertEquals(3, article.getImageList().size());
    }
}
