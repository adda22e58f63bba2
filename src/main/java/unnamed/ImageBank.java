package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBank {
	private static Image[] scaledBackgrounds = new Image[3];
	private static Image gatherAllImage;
	private static Image[] bodyImages = new Image[2];
	private static Image[][] equipDamageImages = new Image[6][3];
	private static Image hitEffectImage;
	private static Image critHitEffectImage;
	private static Image[] shadowImages = new Image[4];
	private static Image gpsImage;
	private static Image amountImage;
	private static Image numImage;
	private static Image greenNumImage;
	private static Image redNumImage;
	private static Image ui06Image;
	private static Image[] bagColorImages;
	private static Image[] bagColorBigImages;
	private static Image[] elementBgImages = new Image[14];
	private static Image[] rollbarImages = new Image[2];
	private static ImageHolder sprite;
	private static ImageHolder[] spriteList;
	private static ImageHolder[] spriteArray;
	private static Image tempImage;
	private static Image arrowImage;
	private static Image[] uiPanelImages;
	private static Image byArrowImage;
	private static Image targetImage;
	private static Image teamLeaderImage;
	private static Image skillPointImage;
	private static Image damageNumImage;
	private static Image[] questImages = new Image[9];
	private static Image[] questSmallMapImages = new Image[4];
	private static Image npcImage;
	private static Image allMonsterImage;
	private static Image messImage;
	private static Image chargeImage;
	private static Image sandglassImage;
	private static Image selectImage;
	private static Image underLineImage;
	private static Image defaultUiImage;
	private static Image bgImage;
	private static Image zhiyeImage;
	private static Image reservedImage;
	private static Image[][] bdImages = new Image[7][5];
	private static Image[] lbImages = new Image[4];
	private static Image[] skillArrowImages;
	private static Image shadeImage;
	private static Image bigNumImage;
	private static Image overlayImage;
	private static Image upImage;
	private static Image transportImage;
	private static Image[] npcIcons;
	private static Image expImage;
	private static Image dkIconImage;
	private static Image[] tickCrossImages = new Image[2];
	private static Image pickupImage;
	private static Image[] mIconImages = new Image[2];
	private static Image starImage;
	private static Image mbordImage;
	private static Image newIconImage;
	private static Image codImage;
	private static Image systemSendMailImage;
	private static Image[] halfCircleImages = new Image[2];
	private static Image[] moneyImages = new Image[3];
	private static Image[] honorImages = new Image[3];
	private static Image test7Image;
	private static Image test4Image;
	private static Image test5Image;
	private static Image test6Image;
	private static Image test8Image;
	private static Image testEImage;
	private static Image test15Image;
	private static Image selectedSelectImage;
	private static Image selectedSelfImage;
	private static Image selectedTeammateImage;
	private static Image test11Image;
	private static Image test21Image;
	private static Image test31Image;
	private static Image test12Image;
	private static Image test22Image;
	private static Image test32Image;
	private static Image test121Image;
	private static Image test122Image;
	private static Image test131Image;
	private static Image test132Image;
	private static Image test141Image;
	private static Image test142Image;
	private static Image test371Image;
	private static Image test372Image;
	private static Image commanderImage;
	private static Image deputyCommanderImage;
	private static Image upDownImage;
	private static Image vipLockImage;
	private static Image vipArrowImage;
	private static Image[] frameImages = new Image[5];
	private static Image uiFrameImage;
	private static Image titleImage;
	private static Image ttipImage;
	private static Image[] menuFrameImages = new Image[8];
	private static Image[] bdFrameImages = new Image[2];
	private static Image[] horizontalFrameImages = new Image[4];
	private static Image xianImage;
	private static Image agreeTxtImage;
	private static Image contractTxtImage;
	private static Image mountFrameImage;
	private static Image mountDecorateImage;
	private static Image hornorStampImage;
	private static Image justifyStampImage;
	private static Image skillArrowIconImage;
	private static Image jinglianImage;
	private static Image jinglianLoadingImage;
	private static Image[] refineResultImages = new Image[2];
	private static Image composeResultImage;
	private static Image[] engraveResultImages = new Image[2];
	private static Image enchantResultImage;
	private static Image evolutionResultImage;
	private static Image recastResultImage;
	private static Image reduceResultImage;
	private static Image[] serverBgImages = new Image[2];
	private static Image[] wImages;
	private static Image[] menuImages;
	private static Image refineBgImage;
	private static Image ttip2Image;
	private static Image jyImage;
	private static Image bossImage;
	private static Image bigBossImage;
	private static Image ui00Image;
	private static Image itemLightImage;
	private static Image unknownItemImage;
	private static Image unknownBItemImage;
	private static Image testJImage;
	private static Image dColorImage;
	private static Image tableBgImage;
	private static Image bqArrImage;
	private static Image bqServerImage;
	private static Image bgColorImage;
	private static Image login34Image;
	private static Image[] tImages;
	private static Image[] ziImages;
	private static Image[] introJobImages;
	private static Image[] introCounImages;
	private static Image[] suziImages;
	private static Image propStrImage;
	private static Image[] touchPointImages;
	private static Image jtImage;
	private static Image cutImage;
	private static Image hotImage;
	private static Image shopNewImage;
	private static Image subTitleImage;
	private static Image blackArrowImage;
	private static Image[] buttonTextImages;
	private static Image loginArrowImage;
	private static Image[] loginButtonImages;
	private static Image[] buttonNumImages;
	private static Image[] buttonInImages;
	private static Image[] buttonScImages;
	private static Image[] menuIconImages;
	private static Image circularMenuBgImage;
	private static Image[] closeImages;

	public static Image getMenuImage(int index) {
		if (menuImages == null) {
			menuImages = new Image[8];
		}
		if (menuImages[index] == null) {
			menuImages[index] = UiHelper.loadImage("image/menu/a" + index + ".png");
		}
		return menuImages[index];
	}

	public static Image getWImage(int index) {
		if (wImages == null) {
			wImages = new Image[2];
		}
		if (wImages[index] == null) {
			wImages[index] = UiHelper.loadImage("image/ui/w" + index + ".png");
		}
		return wImages[index];
	}

	public static Image getServerBgImage(int index) {
		if (serverBgImages[index] == null) {
			serverBgImages[index] = UiHelper.loadImage("login/menu/serverbg" + index + ".png");
		}
		return serverBgImages[index];
	}

	public static Image getJinglianImage() {
		if (jinglianImage == null) {
			jinglianImage = UiHelper.loadImage("image/refine/jinglian.png");
		}
		return jinglianImage;
	}

	public static Image getJinglianLoadingImage() {
		if (jinglianLoadingImage == null) {
			jinglianLoadingImage = UiHelper.loadImage("image/refine/jinglianloading.png");
		}
		return jinglianLoadingImage;
	}

	public static Image getRefineBgImage() {
		if (refineBgImage == null) {
			refineBgImage = UiHelper.loadImage("image/refine/bg.png");
		}
		return refineBgImage;
	}

	public static Image getRefineResultImage(int index) {
		if (refineResultImages[index] == null) {
			refineResultImages[index] = UiHelper.loadImage("image/refine/result" + index + ".png");
		}
		return refineResultImages[index];
	}

	public static Image getRecastResultImage() {
		if (recastResultImage == null) {
			recastResultImage = UiHelper.loadImage("image/ui/recastresult.png");
		}
		return recastResultImage;
	}

	public static Image getReduceResultImage() {
		if (reduceResultImage == null) {
			reduceResultImage = UiHelper.loadImage("image/ui/reduceresult.png");
		}
		return reduceResultImage;
	}

	public static Image getComposeResultImage() {
		if (composeResultImage == null) {
			composeResultImage = UiHelper.loadImage("image/ui/composeresult.png");
		}
		return composeResultImage;
	}

	public static Image getEngraveResultImage(int index) {
		if (engraveResultImages[index] == null) {
			engraveResultImages[index] = UiHelper.loadImage("image/ui/engraveresult" + index + ".png");
		}
		return engraveResultImages[index];
	}

	public static Image getEnchantResultImage() {
		if (enchantResultImage == null) {
			enchantResultImage = UiHelper.loadImage("image/ui/enchantresult.png");
		}
		return enchantResultImage;
	}

	public static Image getEvolutionResultImage() {
		if (evolutionResultImage == null) {
			evolutionResultImage = UiHelper.loadImage("image/ui/evolutionResult.png");
		}
		return evolutionResultImage;
	}

	public static Image getIconFrameImage() {
		if (uiFrameImage == null) {
			uiFrameImage = UiHelper.loadImage("image/ui/frame.png");
		}
		return uiFrameImage;
	}

	public static Image getXianImage() {
		if (xianImage == null) {
			xianImage = UiHelper.loadImage("image/ui/xian.png");
		}
		return xianImage;
	}

	public static Image getHImage(int index) {
		if (horizontalFrameImages[index] == null) {
			horizontalFrameImages[index] = UiHelper.loadImage("image/ui/h" + index + ".png");
		}
		return horizontalFrameImages[index];
	}

	public static void clearHImages() {
		for (int index = 0; index < horizontalFrameImages.length; index++) {
			horizontalFrameImages[index] = null;
		}
	}

	public static Image getFrameImage(int index) {
		if (frameImages[index] == null) {
			frameImages[index] = UiHelper.loadImage("image/frame" + index + ".png");
		}
		return frameImages[index];
	}

	public static Image getBdFrameImage(int index) {
		if (bdFrameImages[index] == null) {
			bdFrameImages[index] = UiHelper.loadImage("image/bd/" + index + ".png");
		}
		return bdFrameImages[index];
	}

	public static Image getMenuFrameImage(int index) {
		if (menuFrameImages[index] == null) {
			menuFrameImages[index] = UiHelper.loadImage("image/menu/frame" + index + ".png");
		}
		return menuFrameImages[index];
	}

	public static Image getTitleImage() {
		if (titleImage == null) {
			titleImage = UiHelper.loadImage("image/ui/title.png");
		}
		return titleImage;
	}

	public static Image getTtipImage() {
		if (ttipImage == null) {
			ttipImage = UiHelper.loadImage("image/ui/ttip.png");
		}
		return ttipImage;
	}

	public static Image getTtip2Image() {
		if (ttip2Image == null) {
			ttip2Image = UiHelper.loadImage("image/ui/ttip2.png");
		}
		return ttip2Image;
	}

	public static void clearTipImages() {
		ttip2Image = null;
		ttipImage = null;
	}

	public static Image getJyImage() {
		if (jyImage == null) {
			jyImage = UiHelper.loadImage("image/ui/jy.png");
		}
		return jyImage;
	}

	public static Image getBossImage() {
		if (bossImage == null) {
			bossImage = UiHelper.loadImage("image/ui/BOSS.png");
		}
		return bossImage;
	}

	public static Image getBigBossImage() {
		if (bigBossImage == null) {
			bigBossImage = UiHelper.loadImage("image/ui/BIGBOSS.png");
		}
		return bigBossImage;
	}

	public static Image getScaledBackgroundImage(int index) {
		if (scaledBackgrounds[index] == null) {
			int width = 0;
			if (index == 0) {
				width = 480;
			} else if (index == 1) {
				width = 240;
			} else if (index == 2) {
				width = 150;
			}
			scaledBackgrounds[index] = UiHelper.createAlphaGradient(27090, width, GameConfig.screenHeight, 221);
		}
		return scaledBackgrounds[index];
	}

	public static Image[] getBdImageRow(byte group) {
		if (bdImages[group][0] == null) {
			for (int index = 0; index < bdImages[group].length; index++) {
				bdImages[group][index] = UiHelper.loadImage("image/bd/" + group + index + ".png");
			}
		}
		return bdImages[group];
	}

	public static Image getBdImage(int group, int index) {
		if (bdImages[group][index] == null) {
			bdImages[group][index] = UiHelper.loadImage("image/bd/" + group + index + ".png");
		}
		return bdImages[group][index];
	}

	public static Image getHonorImage(short index) {
		if (honorImages[index] == null) {
			honorImages[index] = UiHelper.loadImage("image/ui/honor" + index + ".png");
		}
		return honorImages[index];
	}

	public static Image getMoneyImage(byte index) {
		if (moneyImages[index] == null) {
			moneyImages[index] = UiHelper.loadImage("image/ui/money" + index + ".png");
		}
		return moneyImages[index];
	}

	public static Image getNewIconImage() {
		if (newIconImage == null) {
			newIconImage = UiHelper.loadImage("image/ui/new.png");
		}
		return newIconImage;
	}

	public static Image getCodImage() {
		if (codImage == null) {
			codImage = UiHelper.loadImage("image/ui/cod.png");
		}
		return codImage;
	}

	public static Image getSystemSendMailImage() {
		if (systemSendMailImage == null) {
			systemSendMailImage = UiHelper.loadImage("image/ui/systemSendmail.png");
		}
		return systemSendMailImage;
	}

	public static Image getTickCrossImage(int index) {
		if (tickCrossImages[index] == null) {
			if (index == 0) {
				tickCrossImages[index] = UiHelper.loadImage("image/ui/tick.png");
			} else if (index == 1) {
				tickCrossImages[index] = UiHelper.loadImage("image/ui/cross.png");
			}
		}
		return tickCrossImages[index];
	}

	public static Image getMIconImage(int index) {
		if (mIconImages[index] == null) {
			if (index == 0) {
				mIconImages[index] = UiHelper.loadImage("image/ui/m0.png");
			} else if (index == 1) {
				mIconImages[index] = UiHelper.loadImage("image/ui/m1.png");
			}
		}
		return mIconImages[index];
	}

	public static Image getExpImage() {
		if (expImage == null) {
			expImage = UiHelper.loadImage("anim/exp.png");
		}
		return expImage;
	}

	public static Image getNpcIconImage(int index) {
		if (npcIcons == null) {
			npcIcons = new Image[13];
			for (int i = 0; i < npcIcons.length; i++) {
				npcIcons[i] = UiHelper.loadImage("npcicon/" + i + ".png");
			}
		}
		return npcIcons[index];
	}

	public static Image getPickupImage() {
		if (pickupImage == null) {
			pickupImage = UiHelper.loadImage("anim/pickup.png");
		}
		return pickupImage;
	}

	public static Image getStarImage() {
		if (starImage == null) {
			starImage = UiHelper.loadImage("anim/star.png");
		}
		return starImage;
	}

	public static Image getTransportImage() {
		if (transportImage == null) {
			transportImage = UiHelper.loadImage("anim/transport.png");
		}
		return transportImage;
	}

	public static Image getDkIconImage() {
		if (dkIconImage == null) {
			dkIconImage = UiHelper.loadImage("npcicon/dk.png");
		}
		return dkIconImage;
	}

	public static Image getDefaultUiImage() {
		if (defaultUiImage == null) {
			defaultUiImage = UiHelper.loadUiImage("0");
		}
		return defaultUiImage;
	}

	public static Image getBgImage() {
		if (bgImage == null) {
			bgImage = UiHelper.loadImage("image/bg.png");
		}
		return bgImage;
	}

	public static Image getTransparentSquareImage() {
		if (shadeImage == null) {
			shadeImage = Image.createRGBImage(TextUtil.createArgbBuffer(40, 40, 0, 153), 40, 40, true);
		}
		return shadeImage;
	}

	public static Image getTransparentBarImage() {
		if (overlayImage == null) {
			int width = GameConfig.screenWidth * 3 / 4;
			int height = GameConfig.screenHeight;
			overlayImage = Image.createRGBImage(TextUtil.createArgbBuffer(width, height, 0, 136), width, height, true);
		}
		return overlayImage;
	}

	public static Image getSandglassImage() {
		if (sandglassImage == null) {
			sandglassImage = UiHelper.loadUiImage("ui/sandglass");
		}
		return sandglassImage;
	}

	public static Image getSkillArrowImage(int index) {
		if (skillArrowImages == null) {
			skillArrowImages = new Image[2];
			skillArrowImages[0] = UiHelper.loadImage("image/ui/skillarrow1.png");
			skillArrowImages[1] = UiHelper.loadImage("image/ui/skillarrow2.png");
		}
		return skillArrowImages[index];
	}

	public static Image getMbordImage() {
		if (mbordImage == null) {
			mbordImage = UiHelper.loadImage("image/ui/mbord.png");
		}
		return mbordImage;
	}

	public static Image getBNumImage() {
		if (bigNumImage == null) {
			bigNumImage = UiHelper.loadImage("image/ui/bnum.png");
		}
		return bigNumImage;
	}

	public static Image getListItemImage(int index) {
		if (lbImages[index] == null) {
			lbImages[index] = UiHelper.loadImage("image/lb/" + index + ".png");
		}
		return lbImages[index];
	}

	public static Image getGatherAllImage() {
		if (gatherAllImage == null) {
			gatherAllImage = UiHelper.loadUiImage("gather/all");
		}
		return gatherAllImage;
	}

	public static Image getBarTileImage() {
		if (chargeImage == null) {
			chargeImage = UiHelper.loadUiImage("ui/charge");
		}
		return chargeImage;
	}

	public static Image getMessImage() {
		if (messImage == null) {
			messImage = UiHelper.loadUiImage("mess");
		}
		return messImage;
	}

	public static Image getZhiyeImage() {
		if (zhiyeImage == null) {
			zhiyeImage = UiHelper.loadImage("image/login/zhiye.png");
		}
		return zhiyeImage;
	}

	public static Image getHalfCircleImage(boolean second) {
		if (halfCircleImages[0] == null) {
			halfCircleImages[0] = UiHelper.loadImage("image/login/halfCir0.png");
		}
		if (halfCircleImages[1] == null) {
			halfCircleImages[1] = UiHelper.loadImage("image/login/halfCir1.png");
		}
		if (second) {
			return halfCircleImages[1];
		}
		return halfCircleImages[0];
	}

	// Draws the label of a damage type, centered in the given width, taken from the damage number sheet.
	public static void drawDamageLabel(Graphics graphics, short x, short y, byte type, int width) {
		int srcX = 0;
		int labelWidth = 30;
		switch (type) {
			case 0:
				srcX = 30;
				labelWidth = 45;
				break;
			case 1:
				srcX = 0;
				labelWidth = 30;
				break;
			case 2:
				srcX = 30;
				labelWidth = 45;
				break;
			case 4:
				srcX = 135;
				labelWidth = 30;
				break;
			case 5:
				srcX = 75;
				labelWidth = 30;
				break;
			case 6:
				srcX = 105;
				labelWidth = 30;
				break;
			case 7:
				srcX = 11;
				labelWidth = 60;
				break;
			default:
				break;
		}
		if (damageNumImage == null) {
			damageNumImage = UiHelper.loadImage("image/ui/dmgnum.png");
		}
		TextUtil.drawRegion(graphics, damageNumImage, srcX, 42, labelWidth, 16, 0, x + (width - labelWidth >> 1), y, 20);
	}

	// Draws a number digit by digit from the damage number sheet, centered in the given width.
	public static void drawDamageNumber(Graphics graphics, int value, short x, short y, byte type, int size, int width, boolean alternate) {
		short srcY = 0;
		if (type == 1) {
			if (alternate) {
				srcY = 100;
			} else {
				srcY = 0;
			}
		} else if (type == 3) {
			srcY = 58;
		} else if (type == 4) {
			srcY = 142;
		} else if (type == 5) {
			srcY = 184;
		}
		int digitWidth;
		int digitHeight;
		if (size == 1) {
			digitWidth = 18;
			digitHeight = 24;
		} else {
			digitWidth = 13;
			digitHeight = 18;
			srcY += 24;
		}
		if (damageNumImage == null) {
			damageNumImage = UiHelper.loadImage("image/ui/dmgnum.png");
		}
		String text = "" + value;
		int startX = x + (width - text.length() * digitWidth >> 1);
		byte length = (byte) text.length();
		for (byte index = 0; index < length; index++) {
			graphics.setClip(startX + index * digitWidth, y, digitWidth, digitHeight);
			short srcX = (short) (Integer.parseInt(text.substring(index, index + 1)) * digitWidth);
			TextUtil.drawRegion(graphics, damageNumImage, srcX, srcY, digitWidth, digitHeight, 0, startX + index * digitWidth, y, 20);
		}
	}

	public static Image getTargetImage() {
		if (targetImage == null) {
			targetImage = UiHelper.loadUiImage("target");
		}
		return targetImage;
	}

	public static Image getMImage() {
		if (selectImage == null) {
			selectImage = UiHelper.loadImage("image/ui/select.png");
		}
		return selectImage;
	}

	public static Image getUnderLineImage() {
		if (underLineImage == null) {
			underLineImage = UiHelper.loadImage("image/ui/underLine.png");
		}
		return underLineImage;
	}

	public static Image getGpsImage() {
		if (gpsImage == null) {
			gpsImage = UiHelper.loadUiImage("ui/gps");
		}
		return gpsImage;
	}

	public static Image getTeamLeaderImage() {
		if (teamLeaderImage == null) {
			teamLeaderImage = UiHelper.loadImage("image/ui/teamLeader.png");
		}
		return teamLeaderImage;
	}

	public static Image getUi06Image() {
		if (ui06Image == null) {
			ui06Image = UiHelper.loadImage("image/ui/ui06.png");
		}
		return ui06Image;
	}

	public static Image getUi00Image() {
		if (ui00Image == null) {
			ui00Image = UiHelper.loadImage("image/ui/ui00.png");
		}
		return ui00Image;
	}

	public static Image[] getBagColorImages() {
		if (bagColorImages == null) {
			bagColorImages = new Image[6];
			for (int index = 0; index < 6; index++) {
				bagColorImages[index] = UiHelper.loadImage("image/ui/bagColor" + index + ".png");
			}
		}
		return bagColorImages;
	}

	public static Image[] getBagColorBigImages() {
		if (bagColorBigImages == null) {
			bagColorBigImages = new Image[6];
			for (int index = 0; index < 6; index++) {
				bagColorBigImages[index] = UiHelper.loadImage("image/ui/bagColorBig" + index + ".png");
			}
		}
		return bagColorBigImages;
	}

	public static Image getElementBgImage(int index) {
		if (elementBgImages[index] == null) {
			elementBgImages[index] = UiHelper.loadImage("image/ebg/" + index + ".png");
		}
		return elementBgImages[index];
	}

	public static Image[] getUiPanelImages() {
		if (uiPanelImages == null) {
			uiPanelImages = new Image[4];
			uiPanelImages[0] = UiHelper.loadUiImage("ui/ui07");
			uiPanelImages[1] = UiHelper.loadUiImage("ui/ui09");
			uiPanelImages[2] = UiHelper.loadUiImage("ui/ui08");
			uiPanelImages[3] = UiHelper.loadUiImage("ui/ui10");
		}
		return uiPanelImages;
	}

	public static Image getByArrowImage() {
		if (byArrowImage == null) {
			byArrowImage = UiHelper.loadImage("image/ui/byArrow.png");
		}
		return byArrowImage;
	}

	public static Image getArrowImage() {
		if (arrowImage == null && arrowImage == null) {
			arrowImage = UiHelper.loadImage("image/ui/arrow.png");
		}
		return arrowImage;
	}

	public static Image getSpriteImage() {
		if (sprite == null) {
			return null;
		}
		return sprite.getImage();
	}

	public static void setSprite(String path) {
		if (sprite != null) {
			sprite.retain();
		}
		sprite = new ImageHolder(path, true, (byte) 9);
	}

	public static void releaseSprites() {
		ObjectCache.getInstance().releaseType((byte) 9);
		sprite = null;
		spriteList = null;
		spriteArray = null;
	}

	public static ImageHolder[] getSecondarySprites() {
		return spriteArray;
	}

	public static void loadSpriteArrayEntry(String path, short index, short count) {
		if (spriteArray == null) {
			spriteArray = new ImageHolder[count];
		}
		if (spriteArray[index] == null) {
			spriteArray[index] = new ImageHolder(path, true, (byte) 9);
		}
	}

	public static ImageHolder[] getSpriteSlots() {
		return spriteList;
	}

	public static Image getHitImage() {
		if (hitEffectImage == null) {
			hitEffectImage = UiHelper.loadUiImage("ui/hit");
		}
		return hitEffectImage;
	}

	public static Image getTrailImage() {
		if (critHitEffectImage == null) {
			critHitEffectImage = UiHelper.loadUiImage("ui/crihit");
		}
		return critHitEffectImage;
	}

	public static void loadSpriteListEntry(String path, short index, short count) {
		if (spriteList == null) {
			spriteList = new ImageHolder[count];
		}
		if (spriteList[index] == null) {
			spriteList[index] = new ImageHolder(path, true, (byte) 9);
		}
	}

	public static Image getBodyImage(int index) {
		if (bodyImages[index] == null) {
			bodyImages[index] = UiHelper.loadSpriteImage("body/" + index);
		}
		return bodyImages[index];
	}

	public static Image getUpImage() {
		if (upImage == null) {
			upImage = UiHelper.loadImage("image/ui/up.png");
		}
		return upImage;
	}

	public static Image getEquipDamageImage(int part, int level) {
		if (equipDamageImages[part][level] == null) {
			equipDamageImages[part][level] = UiHelper.loadImage("image/equipDamage/" + part + level + ".png");
		}
		return equipDamageImages[part][level];
	}

	public static Image getRollbarImage(int index) {
		if (rollbarImages[index] == null) {
			rollbarImages[index] = UiHelper.loadImage("image/ui/rollbar" + index + ".png");
		}
		return rollbarImages[index];
	}

	public static Image getShadowImage(byte index) {
		if (shadowImages[index] == null) {
			shadowImages[index] = UiHelper.loadSpriteImage("shadow/" + index);
		}
		return shadowImages[index];
	}

	public static void clearArrowImage() {
		arrowImage = null;
	}

	public static void clearUiPanelImages() {
		uiPanelImages = null;
	}

	public static void releaseSkillCache() {
		ObjectCache.getInstance().releaseType((byte) 6);
	}

	public static Image getSkillImage(short id) {
		String path = "image/skill/" + id + ".png";
		ImageResource entry = ObjectCache.getInstance().getImageResource(path, false, (byte) 6);
		if (entry.getImage() == null) {
			return getUnknownItemImage();
		}
		return entry.getImage();
	}

	public static Image getSSkillImage(short id) {
		String path = "image/sskill/" + id + ".png";
		ImageResource entry = ObjectCache.getInstance().getImageResource(path, false, (byte) 6);
		if (entry.getImage() == null) {
			return getUnknownBItemImage();
		}
		return entry.getImage();
	}

	public static Image getItemLightImage() {
		if (itemLightImage == null) {
			itemLightImage = UiHelper.loadImage("image/navi/itemLight.pngx");
		}
		return itemLightImage;
	}

	public static Image getIcon(ImageHolder holder) {
		if (holder.getImage() == null) {
			if (unknownItemImage == null) {
				unknownItemImage = UiHelper.loadUiImage("item/un");
			}
			return unknownItemImage;
		}
		return holder.getImage();
	}

	public static ImageHolder createItemSprite(int id) {
		String path = "image/item/" + id + ".png";
		return new ImageHolder(path, false, (byte) 5);
	}

	public static ImageHolder createBItemSprite(int id) {
		String path = "image/bitem/" + id + ".png";
		return new ImageHolder(path, false, (byte) 5);
	}

	public static ImageHolder createSSkillSprite(int id) {
		String path = "image/sskill/" + id + ".png";
		return new ImageHolder(path, false, (byte) 6);
	}

	private static Image getUnknownItemImage() {
		if (unknownItemImage == null) {
			unknownItemImage = UiHelper.loadUiImage("item/un");
		}
		return unknownItemImage;
	}

	public static Image getUnknownBItemImage() {
		if (unknownBItemImage == null) {
			unknownBItemImage = UiHelper.loadUiImage("bitem/un");
		}
		return unknownBItemImage;
	}

	public static Image getItemImage(int id) {
		String path = "image/item/" + id + ".png";
		ImageResource entry = ObjectCache.getInstance().getImageResource(path, false, (byte) 5);
		if (entry.getImage() == null) {
			return getUnknownItemImage();
		}
		return entry.getImage();
	}

	public static Image getBItemImage(int id) {
		String path = "image/bitem/" + id + ".png";
		ImageResource entry = ObjectCache.getInstance().getImageResource(path, false, (byte) 5);
		if (entry.getImage() == null) {
			return getUnknownBItemImage();
		}
		return entry.getImage();
	}

	public static ImageHolder createSetSprite(int id) {
		String path = "image/set/" + id + ".png";
		return new ImageHolder(path, false, (byte) 8);
	}

	public static Image getSetImage(int id) {
		String path = "image/set/" + id + ".png";
		ImageResource entry = ObjectCache.getInstance().getImageResource(path, false, (byte) 8);
		if (entry.getImage() == null) {
			if (unknownItemImage == null) {
				unknownItemImage = UiHelper.loadUiImage("item/un");
			}
			return unknownItemImage;
		}
		return entry.getImage();
	}

	public static void releaseItemCache() {
		ObjectCache.getInstance().releaseType((byte) 5);
	}

	public static void clearGpsImage() {
		gpsImage = null;
	}

	public static void clearAmountIcon() {
		amountImage = null;
	}

	public static void clearUi06Image() {
		ui06Image = null;
	}

	public static void clearDefaultUiImage() {
		defaultUiImage = null;
	}

	public static Image getNumImage() {
		if (numImage == null) {
			numImage = UiHelper.loadImage("image/ui/num.png");
		}
		return numImage;
	}

	public static Image getGreenNumImage() {
		if (greenNumImage == null) {
			greenNumImage = UiHelper.loadImage("image/ui/greennum.png");
		}
		return greenNumImage;
	}

	public static Image getRedNumImage() {
		if (redNumImage == null) {
			redNumImage = UiHelper.loadImage("image/ui/rednum.png");
		}
		return redNumImage;
	}

	public static Image getAmountIcon() {
		if (amountImage == null) {
			amountImage = UiHelper.loadUiImage("ui/amount02");
		}
		return amountImage;
	}

	public static Image getSkillPointImage() {
		if (skillPointImage == null) {
			skillPointImage = UiHelper.loadUiImage("ui/skillpoint");
		}
		return skillPointImage;
	}

	public static Image getQuestImage(byte index) {
		if (index == 4 && questImages[4] == null) {
			questImages[4] = UiHelper.loadImage("image/ui/quest4.png");
		} else if (questImages[index] == null) {
			questImages[index] = UiHelper.loadImage("image/ui/quest" + index + ".png");
		}
		return questImages[index];
	}

	public static Image getQuestSmallMapImage(byte index) {
		if (questSmallMapImages[index] == null) {
			questSmallMapImages[index] = UiHelper.loadUiImage("ui/questSmallMap" + index);
		}
		return questSmallMapImages[index];
	}

	public static Image getAllMonsterImage() {
		if (allMonsterImage == null) {
			allMonsterImage = UiHelper.loadSpriteImage("monster/allmonster");
		}
		return allMonsterImage;
	}

	public static Image getNpcImage() {
		if (npcImage == null) {
			npcImage = UiHelper.loadImage("image/npc/0.png");
		}
		return npcImage;
	}

	public static void releaseLoginImages() {
		bgImage = null;
		defaultUiImage = null;
		zhiyeImage = null;
		halfCircleImages[0] = null;
		halfCircleImages[1] = null;
		dColorImage = null;
		tableBgImage = null;
		bqServerImage = null;
		bgColorImage = null;
		bqArrImage = null;
		login34Image = null;
		introJobImages = null;
		introCounImages = null;
	}

	public static Image getTest7Image() {
		if (test7Image == null) {
			test7Image = UiHelper.loadImage("test/7.png");
		}
		return test7Image;
	}

	public static Image getTest4Image() {
		if (test4Image == null) {
			test4Image = UiHelper.loadImage("test/4.png");
		}
		return test4Image;
	}

	public static Image getTest6Image() {
		if (test6Image == null) {
			test6Image = UiHelper.loadImage("test/6.png");
		}
		return test6Image;
	}

	public static Image getTest5Image() {
		if (test5Image == null) {
			test5Image = UiHelper.loadImage("test/5.png");
		}
		return test5Image;
	}

	public static Image getTest8Image() {
		if (test8Image == null) {
			test8Image = UiHelper.loadImage("test/8.png");
		}
		return test8Image;
	}

	public static Image getTestEImage() {
		if (testEImage == null) {
			testEImage = UiHelper.loadImage("test/e.png");
		}
		return testEImage;
	}

	public static Image getTestJImage() {
		if (testJImage == null) {
			testJImage = UiHelper.loadImage("test/j.png");
		}
		return testJImage;
	}

	public static void clearTestJImage() {
		testJImage = null;
	}

	public static Image getTest15Image() {
		if (test15Image == null) {
			test15Image = UiHelper.loadImage("test/15.png");
		}
		return test15Image;
	}

	public static Image getSelectedSelectImage() {
		if (selectedSelectImage == null) {
			selectedSelectImage = UiHelper.loadImage("test/selected/select.png");
		}
		return selectedSelectImage;
	}

	public static Image getSelectedSelfImage() {
		if (selectedSelfImage == null) {
			selectedSelfImage = UiHelper.loadImage("test/selected/self.png");
		}
		return selectedSelfImage;
	}

	public static Image getSelectedTeammateImage() {
		if (selectedTeammateImage == null) {
			selectedTeammateImage = UiHelper.loadImage("test/selected/teammate.png");
		}
		return selectedTeammateImage;
	}

	public static Image getTest21Image() {
		if (test21Image == null) {
			test21Image = UiHelper.loadImage("test/2-1.png");
		}
		return test21Image;
	}

	public static Image getTest22Image() {
		if (test22Image == null) {
			test22Image = UiHelper.loadImage("test/2-2.png");
		}
		return test22Image;
	}

	public static Image getTest11Image() {
		if (test11Image == null) {
			test11Image = UiHelper.loadImage("test/1-1.png");
		}
		return test11Image;
	}

	public static Image getTest12Image() {
		if (test12Image == null) {
			test12Image = UiHelper.loadImage("test/1-2.png");
		}
		return test12Image;
	}

	public static Image getTest31Image() {
		if (test31Image == null) {
			test31Image = UiHelper.loadImage("test/3-1.png");
		}
		return test31Image;
	}

	public static Image getTest32Image() {
		if (test32Image == null) {
			test32Image = UiHelper.loadImage("test/3-2.png");
		}
		return test32Image;
	}

	public static Image getTest121Image() {
		if (test121Image == null) {
			test121Image = UiHelper.loadImage("test/12-1.png");
		}
		return test121Image;
	}

	public static Image getTest122Image() {
		if (test122Image == null) {
			test122Image = UiHelper.loadImage("test/12-2.png");
		}
		return test122Image;
	}

	public static Image getTest131Image() {
		if (test131Image == null) {
			test131Image = UiHelper.loadImage("test/13-1.png");
		}
		return test131Image;
	}

	public static Image getTest132Image() {
		if (test132Image == null) {
			test132Image = UiHelper.loadImage("test/13-2.png");
		}
		return test132Image;
	}

	public static Image getTest141Image() {
		if (test141Image == null) {
			test141Image = UiHelper.loadImage("test/14-1.png");
		}
		return test141Image;
	}

	public static Image getTest142Image() {
		if (test142Image == null) {
			test142Image = UiHelper.loadImage("test/14-2.png");
		}
		return test142Image;
	}

	public static Image getTest371Image() {
		if (test371Image == null) {
			test371Image = UiHelper.loadImage("test/37-1.png");
		}
		return test371Image;
	}

	public static Image getTest372Image() {
		if (test372Image == null) {
			test372Image = UiHelper.loadImage("test/37-2.png");
		}
		return test372Image;
	}

	public static Image getCommanderImage() {
		if (commanderImage == null) {
			commanderImage = UiHelper.loadImage("test/commander.png");
		}
		return commanderImage;
	}

	public static Image getDeputyCommanderImage() {
		if (deputyCommanderImage == null) {
			deputyCommanderImage = UiHelper.loadImage("test/deputyCommander.png");
		}
		return deputyCommanderImage;
	}

	public static Image getUpDownImage() {
		if (upDownImage == null) {
			upDownImage = UiHelper.loadImage("image/ui/updown.png");
		}
		return upDownImage;
	}

	public static Image getVipLockImage() {
		if (vipLockImage == null) {
			vipLockImage = UiHelper.loadImage("image/ui/vipLock.png");
		}
		return vipLockImage;
	}

	public static Image getVipArrowImage() {
		if (vipArrowImage == null) {
			vipArrowImage = UiHelper.loadImage("image/ui/vipArrow.png");
		}
		return vipArrowImage;
	}

	public static Image getDColorImage() {
		if (dColorImage == null) {
			dColorImage = UiHelper.loadImage("image/login/dColor.png");
		}
		return dColorImage;
	}

	public static Image getTableBgImage() {
		if (tableBgImage == null) {
			tableBgImage = UiHelper.loadImage("image/login/tableBg.png");
		}
		return tableBgImage;
	}

	public static Image getBqArrImage() {
		if (bqArrImage == null) {
			bqArrImage = UiHelper.loadImage("image/login/bqArr.png");
		}
		return bqArrImage;
	}

	public static Image getBqServerImage() {
		if (bqServerImage == null) {
			bqServerImage = UiHelper.loadImage("image/login/bqServer.png");
		}
		return bqServerImage;
	}

	public static Image getBgColorImage() {
		if (bgColorImage == null) {
			bgColorImage = UiHelper.loadImage("image/login/bgColor.png");
		}
		return bgColorImage;
	}

	public static void clearBgColorImage() {
		bgColorImage = null;
	}

	public static Image getLogin34Image() {
		if (login34Image == null) {
			login34Image = UiHelper.loadImage("login/34.png");
		}
		return login34Image;
	}

	public static Image[] getTabImages() {
		if (tImages == null) {
			tImages = new Image[4];
			tImages[0] = UiHelper.loadImage("image/ui/t0.png");
			tImages[1] = UiHelper.loadImage("image/ui/t1.png");
			tImages[2] = UiHelper.loadImage("image/ui/t2.png");   // the lists' arrows: 0 up, 1 left, 2 down, 3 right
			tImages[3] = UiHelper.loadImage("image/ui/t3.png");
		}
		return tImages;
	}

	public static void clearTabImages() {
		tImages = null;
	}

	public static Image getZiImage(int index) {
		if (index > 8) {
			return null;
		}
		if (ziImages == null) {
			ziImages = new Image[9];
		}
		if (ziImages[index] == null) {
			ziImages[index] = UiHelper.loadImage("image/zi/zi" + index + ".png");
		}
		return ziImages[index];
	}

	public static Image getJobImage(int index) {
		if (index > 3) {
			return null;
		}
		if (introJobImages == null) {
			introJobImages = new Image[4];
		}
		if (introJobImages[index] == null) {
			introJobImages[index] = UiHelper.loadImage("image/zi/introJob" + index + ".png");
		}
		return introJobImages[index];
	}

	public static Image getNationImage(int index) {
		if (index > 2) {
			return null;
		}
		if (introCounImages == null) {
			introCounImages = new Image[3];
		}
		if (introCounImages[index] == null) {
			introCounImages[index] = UiHelper.loadImage("image/zi/introCoun" + index + ".png");
		}
		return introCounImages[index];
	}

	public static Image getSuziImage(int index) {
		if (suziImages == null) {
			suziImages = new Image[5];
		}
		if (suziImages[index] == null) {
			suziImages[index] = UiHelper.loadImage("image/zi/suzi" + index + ".png");
		}
		return suziImages[index];
	}

	public static Image getPropStrImage() {
		if (propStrImage == null) {
			propStrImage = UiHelper.loadImage("image/zi/propStr.png");
		}
		return propStrImage;
	}

	public static Image getTouchPointImage(int index) {
		if (touchPointImages == null) {
			touchPointImages = new Image[55];
			for (int i = 0; i < touchPointImages.length; i++) {
				touchPointImages[i] = UiHelper.loadImage("image/touch/pt" + i + ".png");
			}
		}
		return touchPointImages[index];
	}

	public static Image getJtImage() {
		if (jtImage == null) {
			jtImage = UiHelper.loadImage("anim/jt.png");
		}
		return jtImage;
	}

	public static Image getCutImage() {
		if (cutImage == null) {
			cutImage = UiHelper.loadImage("image/shop/CUT.png");
		}
		return cutImage;
	}

	public static Image getHotImage() {
		if (hotImage == null) {
			hotImage = UiHelper.loadImage("image/shop/HOT.png");
		}
		return hotImage;
	}

	public static Image getNewBadgeImage() {
		if (shopNewImage == null) {
			shopNewImage = UiHelper.loadImage("image/shop/NEW.png");
		}
		return shopNewImage;
	}

	public static Image getSubTitleImage() {
		if (subTitleImage == null) {
			subTitleImage = UiHelper.loadImage("image/shop/subTitle.png");
		}
		return subTitleImage;
	}

	public static Image getBlackArrowImage() {
		if (blackArrowImage == null) {
			blackArrowImage = UiHelper.loadImage("image/shop/blackArrow.png");
		}
		return blackArrowImage;
	}

	public static void releaseAll() {
		scaledBackgrounds = new Image[3];
		equipDamageImages = new Image[6][3];
		hitEffectImage = null;
		critHitEffectImage = null;
		shadowImages = new Image[4];
		gpsImage = null;
		amountImage = null;
		numImage = null;
		greenNumImage = null;
		redNumImage = null;
		ui06Image = null;
		bagColorImages = null;
		elementBgImages = new Image[14];
		rollbarImages = new Image[2];
		tempImage = null;
		arrowImage = null;
		uiPanelImages = null;
		releaseSkillCache();
		ObjectCache.getInstance().releaseType((byte) 5);
		ObjectCache.getInstance().releaseType((byte) 8);
		targetImage = null;
		teamLeaderImage = null;
		skillPointImage = null;
		damageNumImage = null;
		questImages = new Image[9];
		questSmallMapImages = new Image[4];
		npcImage = null;
		allMonsterImage = null;
		messImage = null;
		chargeImage = null;
		selectImage = null;
		underLineImage = null;
		defaultUiImage = null;
		bgImage = null;
		zhiyeImage = null;
		uiFrameImage = null;
		agreeTxtImage = null;
		contractTxtImage = null;
		mountFrameImage = null;
		mountDecorateImage = null;
		hornorStampImage = null;
		justifyStampImage = null;
		skillArrowIconImage = null;
		contractTxtImage = null;
		reservedImage = null;
		bdImages = new Image[7][5];
		lbImages = new Image[4];
		skillArrowImages = null;
		shadeImage = null;
		bigNumImage = null;
		overlayImage = null;
		upImage = null;
		transportImage = null;
		npcIcons = null;
		expImage = null;
		dkIconImage = null;
		tickCrossImages = new Image[2];
		pickupImage = null;
		mIconImages = new Image[2];
		starImage = null;
		mbordImage = null;
		newIconImage = null;
		codImage = null;
		systemSendMailImage = null;
		halfCircleImages = new Image[2];
		moneyImages = new Image[3];
		honorImages = new Image[3];
		test7Image = null;
		test4Image = null;
		test5Image = null;
		test6Image = null;
		test8Image = null;
		testEImage = null;
		test15Image = null;
		selectedSelectImage = null;
		selectedSelfImage = null;
		selectedTeammateImage = null;
		test11Image = null;
		test21Image = null;
		test31Image = null;
		test121Image = null;
		test141Image = null;
		test131Image = null;
		test371Image = null;
		test12Image = null;
		test22Image = null;
		test32Image = null;
		test122Image = null;
		test142Image = null;
		test132Image = null;
		test372Image = null;
		commanderImage = null;
		deputyCommanderImage = null;
		upDownImage = null;
		vipLockImage = null;
		vipArrowImage = null;
		titleImage = null;
		ttipImage = null;
		menuFrameImages = new Image[8];
		bdFrameImages = new Image[2];
		horizontalFrameImages = new Image[4];
		xianImage = null;
		jinglianImage = null;
		jinglianLoadingImage = null;
		refineResultImages = new Image[2];
		composeResultImage = null;
		recastResultImage = null;
		reduceResultImage = null;
		evolutionResultImage = null;
		engraveResultImages = new Image[2];
		enchantResultImage = null;
		cutImage = null;
		hotImage = null;
		shopNewImage = null;
		subTitleImage = null;
	}

	public static Image getButtonTextImage(boolean pressed) {
		if (buttonTextImages == null) {
			buttonTextImages = new Image[2];
			for (int index = 0; index < buttonTextImages.length; index++) {
				buttonTextImages[index] = UiHelper.loadImage("image/button/button_text_" + index + ".png");
			}
		}
		return buttonTextImages[pressed ? 1 : 0];
	}

	public static Image getLoginButtonImage(boolean pressed) {
		if (loginButtonImages == null) {
			loginButtonImages = new Image[2];
			for (int index = 0; index < loginButtonImages.length; index++) {
				loginButtonImages[index] = UiHelper.loadImage("login/menu/button" + index + ".png");
			}
		}
		return loginButtonImages[pressed ? 1 : 0];
	}

	public static Image getLoginArrowImage() {
		if (loginArrowImage == null) {
			loginArrowImage = UiHelper.loadImage("login/menu/arrow.png");
		}
		return loginArrowImage;
	}

	public static Image getButtonNumImage(boolean pressed) {
		if (buttonNumImages == null) {
			buttonNumImages = new Image[2];
			for (int index = 0; index < buttonNumImages.length; index++) {
				buttonNumImages[index] = UiHelper.loadImage("image/button/button_num_" + index + ".png");
			}
		}
		return buttonNumImages[pressed ? 1 : 0];
	}

	public static Image getButtonInImage(int index) {
		if (buttonInImages == null) {
			buttonInImages = new Image[12];
			for (int i = 0; i < buttonInImages.length; i++) {
				buttonInImages[i] = UiHelper.loadImage("image/button/in_" + i + ".png");
			}
		}
		return buttonInImages[index];
	}

	public static Image getButtonScImage(boolean pressed) {
		if (buttonScImages == null) {
			buttonScImages = new Image[2];
			for (int index = 0; index < buttonScImages.length; index++) {
				buttonScImages[index] = UiHelper.loadImage("image/button/button_sc_" + index + ".png");
			}
		}
		return buttonScImages[pressed ? 1 : 0];
	}

	public static Image getAgreeTxtImage() {
		if (agreeTxtImage == null) {
			agreeTxtImage = UiHelper.loadImage("image/ui/agreeTxt.png");
		}
		return agreeTxtImage;
	}

	public static Image getMountFrameImage() {
		if (mountFrameImage == null) {
			mountFrameImage = UiHelper.loadImage("image/ui/mountFrame.png");
		}
		return mountFrameImage;
	}

	public static Image getMountDecorateImage() {
		if (mountDecorateImage == null) {
			mountDecorateImage = UiHelper.loadImage("image/ui/mountDecorate.png");
		}
		return mountDecorateImage;
	}

	public static Image getHornorStampImage() {
		if (hornorStampImage == null) {
			hornorStampImage = UiHelper.loadImage("image/ui/hornorStamp.png");
		}
		return hornorStampImage;
	}

	public static Image getJustifyStampImage() {
		if (justifyStampImage == null) {
			justifyStampImage = UiHelper.loadImage("image/ui/justifyStamp.png");
		}
		return justifyStampImage;
	}

	public static Image getSkillArrowIconImage() {
		if (skillArrowIconImage == null) {
			skillArrowIconImage = UiHelper.loadImage("image/ui/skillArrow.png");
		}
		return skillArrowIconImage;
	}

	public static Image getContractTxtImage() {
		if (contractTxtImage == null) {
			contractTxtImage = UiHelper.loadImage("image/ui/contractTxt.png");
		}
		return contractTxtImage;
	}

	public static Image getMenuIconImage(int index) {
		if (menuIconImages == null) {
			menuIconImages = new Image[3];
			for (int i = 0; i < menuIconImages.length; i++) {
				menuIconImages[i] = UiHelper.loadImage("image/ui/menuIcon" + i + ".png");
			}
		}
		return menuIconImages[index];
	}

	public static Image getCircularMenuBgImage() {
		if (circularMenuBgImage == null) {
			circularMenuBgImage = UiHelper.loadImage("image/ui/circularMenuBg.png");
		}
		return circularMenuBgImage;
	}

	public static Image getCloseImage(boolean pressed) {
		if (closeImages == null) {
			closeImages = new Image[2];
			for (int index = 0; index < closeImages.length; index++) {
				closeImages[index] = UiHelper.loadImage("image/ui/close" + index + ".png");
			}
		}
		return closeImages[pressed ? 1 : 0];
	}

	public static void clearCachedImages() {
		for (int group = 0; group < bdImages.length; group++) {
			for (int index = 0; index < bdImages[group].length; index++) {
				bdImages[group][index] = null;
			}
		}
		titleImage = null;
		ttipImage = null;
		for (int index = 0; index < menuFrameImages.length; index++) {
			menuFrameImages[index] = null;
		}
		for (int index = 0; index < bdFrameImages.length; index++) {
			bdFrameImages[index] = null;
		}
		for (int index = 0; index < horizontalFrameImages.length; index++) {
			horizontalFrameImages[index] = null;
		}
		for (int index = 0; ziImages != null && index < ziImages.length; index++) {
			ziImages[index] = null;
		}
		refineResultImages = new Image[2];
		composeResultImage = null;
		recastResultImage = null;
		reduceResultImage = null;
		evolutionResultImage = null;
		engraveResultImages = new Image[2];
		enchantResultImage = null;
		cutImage = null;
		hotImage = null;
		shopNewImage = null;
		subTitleImage = null;
		menuImages = null;
		xianImage = null;
		skillPointImage = null;
		skillArrowImages = null;
		for (int index = 0; index < frameImages.length; index++) {
			frameImages[index] = null;
		}
		agreeTxtImage = null;
		mountFrameImage = null;
		mountDecorateImage = null;
		hornorStampImage = null;
		justifyStampImage = null;
		skillArrowIconImage = null;
		contractTxtImage = null;
		jinglianImage = null;
		jinglianLoadingImage = null;
		refineBgImage = null;
	}

	public static void clearTestImages() {
		test21Image = null;
		test22Image = null;
		test11Image = null;
		test12Image = null;
		test31Image = null;
		test32Image = null;
		test121Image = null;
		test122Image = null;
		test131Image = null;
		test132Image = null;
		test141Image = null;
		test142Image = null;
		test371Image = null;
		test372Image = null;
	}
}
