/*
 * Draws a two-page handbook whose text comes from translation keys, with recipe pictures on the
 * later pages. init places a book rectangle in the middle of the screen and adds three buttons.
 * The previous and next buttons change the spread index and call rebuildWidgets, which reruns init
 * so the buttons' enabled states follow the new spread. extractBackground paints the frame, paper
 * and spine inside that rectangle. extractRenderState then fills the left and right pages of the
 * current spread, draws a page counter and, through super, the buttons.
 */
package fr.lorrelin.tardis.client.screen;

import fr.lorrelin.tardis.TardisMod;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public final class TardisHandbookScreen extends Screen {
    /**
     * Colours are ARGB ints; SPINE has partial alpha, as do the spine highlight and shadow fills,
     * so the paper shows through them.
     */
    private static final int PAPER = 0xFFF3E3B9;
    private static final int PAPER_EDGE = 0xFFE1C98E;
    private static final int INK = 0xFF2A241C;
    private static final int BLUE = 0xFF173B55;
    private static final int BLUE_DARK = 0xFF0B2639;
    private static final int SPINE = 0x665B4934;
    private static final int PAGE_NUMBER = 0xFF765F3A;

    /**
     * Each row is one page: an ordered list of paragraph keys. Row i pairs with TITLES[i], and
     * rows from index 8 on also use RECIPE_TEXTURES[i - 8], so the three arrays must stay aligned
     * when pages are added or moved.
     */
    private static final String[][] PAGES = {
            {"handbook.tardis.intro.1", "handbook.tardis.intro.2", "handbook.tardis.intro.3", "handbook.tardis.intro.4", "handbook.tardis.intro.5"},
            {"handbook.tardis.entry.1", "handbook.tardis.entry.2", "handbook.tardis.entry.3", "handbook.tardis.entry.4", "handbook.tardis.entry.5", "handbook.tardis.entry.6"},
            {"handbook.tardis.console.1", "handbook.tardis.console.2", "handbook.tardis.console.3", "handbook.tardis.console.4", "handbook.tardis.console.5", "handbook.tardis.console.6", "handbook.tardis.console.7"},
            {"handbook.tardis.navigation.1", "handbook.tardis.navigation.2", "handbook.tardis.navigation.3", "handbook.tardis.navigation.4", "handbook.tardis.navigation.5", "handbook.tardis.navigation.6"},
            {"handbook.tardis.flight.1", "handbook.tardis.flight.2", "handbook.tardis.flight.3", "handbook.tardis.flight.4", "handbook.tardis.flight.5", "handbook.tardis.flight.6"},
            {"handbook.tardis.chameleon.1", "handbook.tardis.chameleon.2", "handbook.tardis.chameleon.3", "handbook.tardis.chameleon.4"},
            {"handbook.tardis.systems.1", "handbook.tardis.systems.2", "handbook.tardis.systems.3", "handbook.tardis.systems.4", "handbook.tardis.systems.5"},
            {"handbook.tardis.multiplayer.1", "handbook.tardis.multiplayer.2", "handbook.tardis.multiplayer.3", "handbook.tardis.multiplayer.4", "handbook.tardis.multiplayer.5"},
            {"handbook.tardis.recipe.exterior.1", "handbook.tardis.recipe.exterior.2", "handbook.tardis.recipe.exterior.3", "handbook.tardis.recipe.exterior.4", "handbook.tardis.recipe.exterior.5"},
            {"handbook.tardis.recipe.console.1", "handbook.tardis.recipe.console.2", "handbook.tardis.recipe.console.3", "handbook.tardis.recipe.console.4", "handbook.tardis.recipe.console.5"},
            {"handbook.tardis.recipe.door.1", "handbook.tardis.recipe.door.2", "handbook.tardis.recipe.door.3", "handbook.tardis.recipe.door.4", "handbook.tardis.recipe.door.5"},
            {"handbook.tardis.recipe.key.1", "handbook.tardis.recipe.key.2", "handbook.tardis.recipe.key.3", "handbook.tardis.recipe.key.4", "handbook.tardis.recipe.key.5"},
            {"handbook.tardis.recipe.remote.1", "handbook.tardis.recipe.remote.2", "handbook.tardis.recipe.remote.3", "handbook.tardis.recipe.remote.4", "handbook.tardis.recipe.remote.5"},
            {"handbook.tardis.recipe.bulb.1", "handbook.tardis.recipe.bulb.2", "handbook.tardis.recipe.bulb.3", "handbook.tardis.recipe.bulb.4"},
            {"handbook.tardis.recipe.walls.1", "handbook.tardis.recipe.walls.2", "handbook.tardis.recipe.walls.3", "handbook.tardis.recipe.walls.4", "handbook.tardis.recipe.walls.5"},
            {"handbook.tardis.recipe.book.1", "handbook.tardis.recipe.book.2", "handbook.tardis.recipe.book.3", "handbook.tardis.recipe.book.4", "handbook.tardis.recipe.book.5"}
    };

    private static final String[] TITLES = {
            "handbook.tardis.title.intro",
            "handbook.tardis.title.entry",
            "handbook.tardis.title.console",
            "handbook.tardis.title.navigation",
            "handbook.tardis.title.flight",
            "handbook.tardis.title.chameleon",
            "handbook.tardis.title.systems",
            "handbook.tardis.title.multiplayer",
            "handbook.tardis.title.recipe_exterior",
            "handbook.tardis.title.recipe_console",
            "handbook.tardis.title.recipe_door",
            "handbook.tardis.title.recipe_key",
            "handbook.tardis.title.recipe_remote",
            "handbook.tardis.title.recipe_bulb",
            "handbook.tardis.title.recipe_walls",
            "handbook.tardis.title.recipe_book"
    };

    /**
     * One texture per recipe page, in the same order as PAGES rows 8 to 15.
     */
    private static final Identifier[] RECIPE_TEXTURES = {
            TardisMod.id("textures/gui/handbook/recipe_exterior.png"),
            TardisMod.id("textures/gui/handbook/recipe_console.png"),
            TardisMod.id("textures/gui/handbook/recipe_door.png"),
            TardisMod.id("textures/gui/handbook/recipe_key.png"),
            TardisMod.id("textures/gui/handbook/recipe_remote.png"),
            TardisMod.id("textures/gui/handbook/recipe_bulb.png"),
            TardisMod.id("textures/gui/handbook/recipe_walls.png"),
            TardisMod.id("textures/gui/handbook/recipe_book.png")
    };
    /**
     * Rounds up so an odd page count still gets a last spread with only a left page; with 16 pages
     * this is (16 + 1) / 2 = 8 spreads, indices 0 to 7.
     */
    private static final int SPREAD_COUNT = (PAGES.length + 1) / 2;

    /**
     * Current spread index; starts at 0 and, as an instance field, survives the widget rebuilds
     * that the page buttons trigger.
     */
    private int spread;
    /**
     * Book rectangle in screen pixels, recomputed by every init and read by all the drawing
     * methods.
     */
    private int bookX;
    private int bookY;
    private int bookW;
    private int bookH;

    public TardisHandbookScreen() {
        super(Component.translatable("screen.tardis.handbook"));
    }

    /**
     * Replaces the current screen with a new handbook, so it opens on the first spread.
     */
    public static void open() {
        Minecraft.getInstance().gui.setScreen(new TardisHandbookScreen());
    }

    @Override
    protected void init() {
        // Caps the book at 760 by 430 and otherwise keeps a 22-pixel side margin and a 19-pixel
        // top and bottom margin; a 1000 by 500 screen gives a 760 by 430 book at (120, 35).
        bookW = Math.min(760, width - 44);
        bookH = Math.min(430, height - 38);
        bookX = (width - bookW) / 2;
        bookY = (height - bookH) / 2;

        Button previous = addRenderableWidget(Button.builder(
                Component.translatable("handbook.tardis.previous"), b -> {
                    // The guard repeats the enabled check, so spread can never drop below 0.
                    if (spread > 0) {
                        spread--;
                        // Rerunning init is what refreshes both buttons' active flags after spread
                        // changes.
                        rebuildWidgets();
                    }
                }).bounds(bookX + 18, bookY + bookH - 34, 104, 20).build());
        // Disabled on the first spread.
        previous.active = spread > 0;

        Button next = addRenderableWidget(Button.builder(
                Component.translatable("handbook.tardis.next"), b -> {
                    if (spread < SPREAD_COUNT - 1) {
                        spread++;
                        rebuildWidgets();
                    }
                }).bounds(bookX + bookW - 122, bookY + bookH - 34, 104, 20).build());
        // Disabled on the last spread, which is 7 with 16 pages.
        next.active = spread < SPREAD_COUNT - 1;

        addRenderableWidget(Button.builder(
                Component.translatable("handbook.tardis.close"), b -> onClose())
                .bounds(bookX + bookW / 2 - 48, bookY + bookH - 34, 96, 20).build());
    }

    @Override
    protected void rebuildWidgets() {
        // Old widgets must be removed before init adds new ones, otherwise each page turn would
        // stack another set of buttons.
        clearWidgets();
        init();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Painted back to front: a dimming gradient over the whole screen, a 7-pixel dark frame, a
        // 3-pixel blue border, the paper edge, then the paper inset by 7 pixels.
        graphics.fillGradient(0, 0, width, height, 0xD006111B, 0xF002070B);
        graphics.fill(bookX - 7, bookY - 7, bookX + bookW + 7, bookY + bookH + 7, BLUE_DARK);
        graphics.fill(bookX - 3, bookY - 3, bookX + bookW + 3, bookY + bookH + 3, BLUE);
        graphics.fill(bookX, bookY, bookX + bookW, bookY + bookH, PAPER_EDGE);
        graphics.fill(bookX + 7, bookY + 7, bookX + bookW - 7, bookY + bookH - 7, PAPER);
        // The spine band and its lighter left and darker right strips stop 45 pixels above the
        // bottom, clear of the page counter and the buttons.
        int spineX = bookX + bookW / 2;
        graphics.fill(spineX - 2, bookY + 8, spineX + 2, bookY + bookH - 45, SPINE);
        graphics.fill(spineX - 7, bookY + 8, spineX - 2, bookY + bookH - 45, 0x22FFFFFF);
        graphics.fill(spineX + 2, bookY + 8, spineX + 7, bookY + bookH - 45, 0x16000000);
        graphics.outline(bookX - 4, bookY - 4, bookW + 8, bookH + 8, BLUE_DARK);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Spread n shows pages 2n and 2n + 1. Each page is half the book width minus 50 pixels
        // wide, so a 760-wide book gets two 330-pixel columns: one 24 pixels from the left edge,
        // one 26 pixels past the spine.
        int leftIndex = spread * 2;
        int rightIndex = leftIndex + 1;
        int halfW = bookW / 2;
        renderPage(graphics, leftIndex, bookX + 24, bookY + 24, halfW - 50);
        // Fails only on the last spread of an odd page count.
        if (rightIndex < PAGES.length) {
            renderPage(graphics, rightIndex, bookX + halfW + 26, bookY + 24, halfW - 50);
        }

        // Uses 1-based numbers: spread 2 of 16 pages gives "5–6 / 16", and a lone left page of 15
        // gives "15 / 15".
        String pageLabel = (leftIndex + 1) + (rightIndex < PAGES.length ? "\u2013" + (rightIndex + 1) : "")
                + " / " + PAGES.length;
        // Placed 56 pixels above the book bottom, between the text limit at 72 and the buttons at
        // 34.
        graphics.centeredText(this.font, pageLabel, bookX + bookW / 2, bookY + bookH - 56, PAGE_NUMBER);
        // Called last so the buttons are drawn over the page content.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one page: a centred title, then an image on recipe pages, then each paragraph wrapped
     * to maxWidth. Text stops 72 pixels above the book bottom, and the first line that would cross
     * that limit ends the method, dropping the rest of that paragraph and all later ones.
     */
    private void renderPage(GuiGraphicsExtractor graphics, int pageIndex, int x, int y, int maxWidth) {
        String title = Component.translatable(TITLES[pageIndex]).getString();
        graphics.centeredText(this.font, title, x + maxWidth / 2, y, BLUE_DARK);

        int lineY = y + 24;
        int bottom = bookY + bookH - 72;
        // Pages 8 and up are recipe pages; this threshold must match the first recipe row in PAGES
        // and the length of RECIPE_TEXTURES.
        if (pageIndex >= 8) {
            int recipeIndex = pageIndex - 8;
            Identifier texture = RECIPE_TEXTURES[recipeIndex];
            // The picture is at most 230 pixels wide and always 185 tall, centred in the column.
            int imageW = Math.min(maxWidth, 230);
            int imageH = 185;
            int drawX = x + (maxWidth - imageW) / 2;
            // The last four arguments give the whole 256 by 320 texture as the source, so it is
            // scaled into the imageW by imageH box; text then resumes 191 pixels lower.
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture, drawX, lineY - 2, 0.0F, 0.0F, imageW, imageH, 256, 320, 256, 320);
            lineY += imageH + 6;
        }

        for (String key : PAGES[pageIndex]) {
            Component paragraph = Component.translatable(key);
            List<FormattedCharSequence> lines = this.font.split(paragraph, maxWidth);
            for (FormattedCharSequence line : lines) {
                // Tests the line's bottom before drawing, so a line is drawn only if it fits
                // entirely above the limit.
                if (lineY + this.font.lineHeight > bottom) {
                    return;
                }
                graphics.text(this.font, line, x, lineY, INK, false);
                // Lines sit two pixels apart beyond the font height, and paragraphs get five more
                // pixels between them.
                lineY += this.font.lineHeight + 2;
            }
            lineY += 5;
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the open handbook in single player.
        return false;
    }
}
