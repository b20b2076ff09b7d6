/*
 * Builds and shows two dialogs that promote other store apps from a fixed catalogue of package
 * names. The constructor records orientation and display size, then fills a list of AppAd entries,
 * each with an analytics name, a drawable and a package name. Load reorders that list, takes its
 * first rows×columns entries and lays them out as a grid of square, clickable icons under a title
 * image. ShowPopUpAd shows a single entry's image as one large tappable card with a store badge.
 * In both dialogs an icon tap logs an analytics event and hands the package name to
 * ObdavikAdsServices.showAppAtMarket, and every size is a fraction of the cached display size.
 */
package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.forqanserviceslib.R;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.ViewService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Shows the in-app ad pages: a grid dialog of several apps (Load) and a single-app popup
 * (ShowPopUpAd). The string constants are package names passed to
 * ObdavikAdsServices.showAppAtMarket.
 */
public class ObdavikAppAddsPage {

	/**
	 * Package names used as store targets. Only part of this set is placed in m_appAds by the
	 * constructor; the rest are exposed only as public constants.
	 */
	public static final String PUZZLES1 = "air.com.obdavik.tech.puzzles.free";
	public static final String PUZZLES99 = "com.obdavik.tech.A99puzzles";
	public static final String PUZZLES99_FREE = "com.obdavik.tech.A99puzzles.free";
	public static final String KIDDO = "com.obdavik.tech.Kiddo";
	public static final String FOXI_KIDS_LAND = "com.foxi.studios.KidsLand";
	public static final String ILEARN_SHAPES = "com.obdavik.tech.iLearnShapes";
	public static final String ILEARN_COLORS = "com.obdavik.tech.iLearnColorsLite";
	public static final String ANIMALS_COLORING = "com.obdavik.tech.AnimalsColoring";
	public static final String ILEARN_NUMBERS = "com.obdavik.tech.iLearnNumbers";
	public static final String CARS_COLORING= "com.obdavik.tech.CarsColoring";
	public static final String DINO_COLORING = "com.obdavik.tech.DinoColoring";
	public static final String KIDS_COLORING = "com.obdavik.tech.KidsColoring";
	public static final String KIDS_COLORING2 = "com.obdavik.tech.KidsColoring2";
	public static final String PIXEL_COLORING = "com.obdavik.tech.PixelColoring";
	public static final String PIXEL_ART_PIXEL_COLOR = "com.pixelart.tech.PixelColoring";
	public static final String UNICORN_COLORING = "com.obdavik.tech.UnicornColoring";
	public static final String FASHION_COLORING = "com.obdavik.tech.FashionColoring";
	public static final String BEAUTY_COLORING = "com.obdavik.tech.BeautyColoring";
	public static final String ZOO_COLORING = "com.obdavik.tech.ZooAnimalsColoring";
	public static final String PRINCESS_COLORING = "com.obdavik.tech.PrincessColoring";
	public static final String DOLLS_COLORING = "com.obdavik.tech.DollsColoring";
	public static final String MANDALA = "com.obdavik.tech.MandalaColoring";
	public static final String ANIMALS_PUZZLES = "com.obdavik.tech.AnimalsJigsawPuzzles";
	public static final String ANIMALS_RACE = "com.obdavik.tech.AnimalsCarRace";
	public static final String ANIMALS_MEMORY = "air.com.obdavik.tech.AnimalsMemory";
	public static final String ANIMALS_SLIDE = "com.obdavik.tech.AnimalsSlidePuzzles";
	public static final String DINO_PUZZLES = "com.obdavik.tech.DinoPuzzles";
	public static final String BACK_SCHOOL_MEMORY = "com.obdavik.tech.BackToSchoolMemory";
	public static final String CANDIES_MEMORY = "com.obdavik.tech.CandiesMemory";
	public static final String MEMORY_CARS = "com.obdavik.tech.CarsMemory";
	public static final String DINO_MEMORY = "com.obdavik.tech.DinoMemory";
	public static final String FOOTBALL_MEMORY = "com.obdavik.tech.FootballMemory";
	public static final String FRUITS_MEMORY = "com.obdavik.tech.FruitsMemory";
	public static final String PRINCESS_MEMORY = "com.obdavik.tech.PrincessMemory";
	public static final String SEA_MEMORY = "com.obdavik.tech.SeaMemory";
	public static final String SPACE_MEMORY = "com.obdavik.tech.SpaceMemory";
	public static final String SPEED_MEMORY = "com.obdavik.tech.SpeedCarsMemory";
	public static final String CARS_RACE = "com.obdavik.tech.CarRace";
	public static final String ILEARN_LETTERS = "com.obdavik.tech.iLearnLetters";
	public static final String CARS_SLIDES = "com.obdavik.tech.CarsSlidePuzzles";
	public static final String DINOSAURS_SLIDES = "com.obdavik.tech.DinoSlidePuzzles";
	public static final String KIDS_SLIDES = "com.obdavik.tech.KidsSlidePuzzles";
	public static final String PRINCESS_SLIDES = "com.obdavik.tech.PrincessSlidePuzzles";
	public static final String PRINCESS_COLORING2 = "com.obdavik.tech.PrincessColoring2";
	public static final String OWESS_EDU = "com.obdavik.tech.OwisEducation";
	public static final String BALLOONS = "com.obdavik.tech.BalloonPop";
	public static final String KIDS_PUZZLES = "com.obdavik.tech.KidsPuzzles";
	public static final String DINO_PUZZLES_2 = "com.obdavik.tech.Dino2Puzzles";
	public static final String ZIGZAG = "com.obdavik.tech.ZigZag";
	public static final String BASIC_SKILLS = "com.obdavik.tech.BasicSkills";
	public static final String ADULTS_PUZZLES = "com.obdavik.tech.AmazingWorldPuzzles";
	public static final String AEP_EDUCATION = "com.obdavik.tech.EducationalPuzzles";
	public static final String CARS_PUZZLES = "com.obdavik.tech.CarsPuzzles";
	public static final String OWESS_ANIMALS = "com.obdavik.tech.OwisAnimals";
	public static final String AEP_ANIMALS = "com.obdavik.tech.AnimalsPuzzles";
	public static final String BABY_PUZZLES = "obdavik.tech.babypuzzles.ads";
	public static final String JOBS = "com.obdavik.tech.Jobs";
	public static final String KDG = "obdavik.tech.shadow";
	public static final String KIDSUNI = "obdavik.tech.iq_brain_trainer";
	public static final String KDG_ADS = "obdavik.tech.shadow.ads";
	public static final String KIDSUNI_ADS = "obdavik.tech.iq_brain_trainer_ads";
	public static final String KIDSUNI_SEC = "obdavik.tech.iq_brain_trainer_sec";
	public static final String SHADOWPRO = "obdavik.tech.shadow.full";
	public static final String OWISS_ADS = "com.obdavik.tech.OwisPuzzles.free";
	public static final String PRE1_ADS = "com.obdavik.tech.families1.ads";
	public static final String PRE1 = "obdavik.tech.families1";
	public static final String PRE2 = "obdavik.tech.families2";
	public static final String PRE3 = "com.obdavik.tech.families3";
	public static final String PRE2_ADS = "com.obdavik.tech.families2.ads";
	public static final String PRE3_ADS = "com.obdavik.tech.families3.ads";
	public static final String KIDSBRAIN = "brilliant.sari";
	public static final String MBT = "com.obdavik.tech.memory";
	public static final String BABY_PUZZLES_PRINCESS = "obdavik.tech.babypuzzles_princess.ads";
	public static final String BABY_PUZZLES_FRUITS = "obdavik.tech.babypuzzles_fruits.ads";
	public static final String BABY_PUZZLES_CARS = "obdavik.tech.babypuzzles_cars.ads";
	public static final String BABY_PUZZLES_TOOLS = "obdavik.tech.babypuzzles_tools.ads";
	public static final String BABY_PUZZLES_DINO = "obdavik.tech.babypuzzles_dinosaurs.ads";
	public static final String BABY_PUZZLES_ANIMALS = "obdavik.tech.babypuzzles_animals.ads";
	public static final String BABY_PUZZLES_EDUCATION = "obdavik.tech.babypuzzles_edu.ads";
	public static final String FOXI_OWES = "com.foxi.studios.OwisEducation";
	public static final String ILEARN_DOTS_FREE = "com.obdavik.tech.iLearnConnectDots.free";
	public static final String PRINCESS_PRE_PUZZLES = "air.com.obdavik.tech.princesspreschoolpuzzles";
	public static final String OWISS_PRE_PUZZLES = "com.obdavik.tech.OwisPuzzles";
	public static final String PRINCESS_PUZZLES = "com.obdavik.tech.PrincessPuzzles";
	public static final String PRINCESS_PUZZLES_FREE = "com.obdavik.tech.PrincessPuzzles.free";
	public static final String FIREMAN = "com.obdavik.tech.Fireman";
	public static final String KIDEO_TOWN = "com.obdavik.tech.kideo.town.learn.professions";
	public static final String PIZZA_MANIA = "com.obdavik.tech.PizzaMania";
	public static final String KIDS_DENTIST = "com.obdavik.tech.KidsDentist";
	public static final String DRESS_UP_COLORING = "com.obdavik.tech.DressupColoring";
	public static final String LITTLE_PET = "com.obdavik.tech.doctor.animal";
	
	public static final String FOXI_JIGSAW_ANIMALS1 = "com.foxi.studios.AnimalsJigsawPuzzles";
	public static final String FOXI_JIGSAW_DINO1 = "com.foxi.studios.DinoJigsawPuzzles";
	public static final String FOXI_JIGSAW_PRINCESS1 = "com.foxi.studios.PrincessJigsawPuzzles";
	public static final String FOXI_COLOR_ANIMALS1 = "com.foxi.studios.AnimalsColoring1";
	public static final String FOXI_COLOR_BEAUTY1 = "com.foxi.studios.BeautyColoring";
	public static final String FOXI_COLOR_CARS1 = "com.foxi.studios.CarsColoring";
	public static final String FOXI_COLOR_DINO1 = "com.foxi.studios.DinoColoring";
	public static final String FOXI_COLOR_PRINCESS1 = "com.foxi.studios.PrincessColoring";
	public static final String FOXI_MEMORY_DINO = "com.foxi.studios.DinoMemory";
	public static final String FOXI_MEMORY_PRINCESS = "com.foxi.studios.PrincessMemory";
	public static final String FOXI_COLOR_ANIMAL_CARS = "com.foxi.studios.AnimalsColoring";
	public static final String FOXI_COLOR_UNICORN = "com.foxi.studios.UnicornColoring";
	public static final String FOXI_PRE_1 = "com.foxi.studios.PreSchool1";
	public static final String FOXI_PRE_2 = "com.foxi.studios.PreSchool2";
	public static final String FOXI_PRE_3 = "com.foxi.studios.PreSchool3";
	public static final String CAR_CARE = "com.obdavik.tech.car.care";
	public static final String CAVE1 = "com.obdavik.tech.CaveMan1";
	public static final String CAVE2 = "com.obdavik.tech.CaveMan2";
	public static final String CAVE3 = "com.obdavik.tech.CaveMan3";
	public static final String SUPPERHERO_COLOR = "com.obdavik.tech.SuperherosColoring";
	public static final String ANIMALS_SOUNDS = "com.obdavik.tech.AnimalsSounds";
	public static final String MATH_SCHOOL = "com.obdavik.tech.mathschool";
	public static final String MATH_MEMORY = "com.obdavik.tech.math_memory";
	public static final String SUPER_MATH = "com.obdavik.tech.KidsSuperMath";
	
	
	/**
	 * Chooses between the portrait and landscape numbers in every sizing helper: background, row
	 * and column counts, exit width, title width and page size.
	 */
	private boolean m_isPortrait;
	/**
	 * Load reorders this list in place on each call, so entry order does not persist between
	 * calls. Load reads its first rows×columns entries, at most 18, and the constructor adds 46.
	 */
	ArrayList<AppAd> m_appAds;
	Activity m_context;
	/**
	 * Width and height are read once in the constructor; a later rotation or resize does not
	 * update them, and all layout math uses these cached values.
	 */
	private int m_displayWidth;
	private int m_displayHeight;
	private ObdavikAdsServices m_services;
	private AnalyticsLogger m_analyticsLogger;

	/**
	 * The isPortrait flag is taken as given and is not compared with the real display shape. The
	 * display size is cached before the list is built.
	 */
	public ObdavikAppAddsPage(Activity context, boolean isPortrait)
	{
		m_isPortrait = isPortrait;
		m_context = context;
		m_services = new ObdavikAdsServices(context);
		m_analyticsLogger = new AnalyticsLogger(context);
		m_appAds = new ArrayList<AppAd>();
		DisplayService ds = new DisplayService(context);
		m_displayWidth = ds.getWidth();
		m_displayHeight = ds.getHeight();
		
		// The first argument is the name sent with analytics click events, the second is the icon
		// or background drawable, and the third is the store package. Some entries take their
		// package from the Get*Ad methods below rather than a constant.
		m_appAds.add(new AppAd("kbt", R.drawable.kbt_ad, KIDSBRAIN, context));
		m_appAds.add(new AppAd("kdu", R.drawable.kdu_ad, GetUniAd(), context));
		m_appAds.add(new AppAd("jobs", R.drawable.jobs_ad, JOBS, context));
		m_appAds.add(new AppAd("owiss", R.drawable.owiss_ad, GetOwisAd(), context));
		m_appAds.add(new AppAd("kdg", R.drawable.kdg_ad, KDG, context));
		m_appAds.add(new AppAd("pre1", R.drawable.psad1_ad, GetPre1Ad(), context));
		m_appAds.add(new AppAd("pre2", R.drawable.psad2_ad, GetPre2Ad(), context));
		m_appAds.add(new AppAd("pre3", R.drawable.psad3_ad, GetPre3Ad(), context));
		
		m_appAds.add(new AppAd("dino_puz", R.drawable.dino_puzzles_ad, DINO_PUZZLES, context));
		m_appAds.add(new AppAd("pre_puz", R.drawable.pre_school_puzzles_ad, PUZZLES1, context));
		m_appAds.add(new AppAd("math_school", R.drawable.math_school_ad, MATH_SCHOOL, context));
		m_appAds.add(new AppAd("cars_mem", R.drawable.cars_memory_ad, MEMORY_CARS, context));
		m_appAds.add(new AppAd("dino_mem", R.drawable.memory_dino_ad, DINO_MEMORY, context));
		m_appAds.add(new AppAd("princess_mem", R.drawable.memory_princess_ad, PRINCESS_MEMORY, context));
		m_appAds.add(new AppAd("princess_coloring", R.drawable.princess_color, PRINCESS_COLORING, context));
		m_appAds.add(new AppAd("super_math", R.drawable.super_math, SUPER_MATH, context));
		
		m_appAds.add(new AppAd("dino_coloring", R.drawable.dino_colors, DINO_COLORING, context));
		m_appAds.add(new AppAd("cars_coloring", R.drawable.cars_color, CARS_COLORING, context));
		m_appAds.add(new AppAd("animals_coloring", R.drawable.animals_color, ANIMALS_COLORING, context));
		m_appAds.add(new AppAd("zoo_coloring", R.drawable.zoo_color_ad, ZOO_COLORING, context));
		m_appAds.add(new AppAd("beauty_coloring", R.drawable.coloring_beauty_ad, BEAUTY_COLORING, context));
		m_appAds.add(new AppAd("fashion_coloring", R.drawable.fashion_color_ad, FASHION_COLORING, context));
		m_appAds.add(new AppAd("unicorn_coloring", R.drawable.unicorn_color_ad, UNICORN_COLORING, context));
		
		m_appAds.add(new AppAd("ilearn_dots", R.drawable.ilearn_dots_ad, ILEARN_DOTS_FREE, context));
		m_appAds.add(new AppAd("animals_puzzles", R.drawable.animal_jigsaw_ad, ANIMALS_PUZZLES, context));
		m_appAds.add(new AppAd("ilearn_numbers", R.drawable.ilearn_numbers_ad, ILEARN_NUMBERS, context));
		m_appAds.add(new AppAd("ilearn_colors", R.drawable.ilearn_colors_ad, ILEARN_COLORS, context));
		m_appAds.add(new AppAd("baby_puzzles", R.drawable.fun_baby_ad, BABY_PUZZLES, context));
		m_appAds.add(new AppAd("baby_education", R.drawable.baby_edu_ad, BABY_PUZZLES_EDUCATION, context));
		m_appAds.add(new AppAd("superhero_color", R.drawable.superhero_color_ad, SUPPERHERO_COLOR, context));
		m_appAds.add(new AppAd("car_race", R.drawable.car_race_ad, CARS_RACE, context));
		m_appAds.add(new AppAd("foxi_princess_color_1", R.drawable.foxi_princess_color_ad, FOXI_COLOR_PRINCESS1, context));
		m_appAds.add(new AppAd("foxi_dino_jigsaw_1", R.drawable.foxi_jigsaw_ad_dino, FOXI_JIGSAW_DINO1, context));
		m_appAds.add(new AppAd("foxi_animals_jisaw_1", R.drawable.foxi_jigsaw_animal_ad, FOXI_JIGSAW_ANIMALS1, context));
		m_appAds.add(new AppAd("foxi_owes", R.drawable.foxi_owes_ad, FOXI_OWES, context));
		m_appAds.add(new AppAd("foxi_pre_1", R.drawable.foxi_pre_1_ad, FOXI_PRE_1, context));
		m_appAds.add(new AppAd("foxi_pre_2", R.drawable.foxi_pre_2_ad, FOXI_PRE_2, context));
		m_appAds.add(new AppAd("foxi_pre_3", R.drawable.foxi_pre_3_ad, FOXI_PRE_3, context));
		m_appAds.add(new AppAd("animals_race", R.drawable.animals_race_ad, ANIMALS_RACE, context));
		m_appAds.add(new AppAd("pixel_kids", R.drawable.pixel_kids, PIXEL_COLORING, context));
		m_appAds.add(new AppAd("kids_dentist", R.drawable.kids_dentist_ad, KIDS_DENTIST, context));
		m_appAds.add(new AppAd("dress_coloring", R.drawable.dress_up_coloring_ad, DRESS_UP_COLORING, context));
		m_appAds.add(new AppAd("pizza_mania", R.drawable.pizza_ad, PIZZA_MANIA, context));
		m_appAds.add(new AppAd("kideo_town", R.drawable.kideo_town_ad, KIDEO_TOWN, context));
		m_appAds.add(new AppAd("fireman", R.drawable.fireman_ad, FIREMAN, context));
		m_appAds.add(new AppAd("car_care", R.drawable.car_care_ad, CAR_CARE, context));
	}

	/**
	 * The dialog and all its views use the ad's own m_context rather than m_context. viewID is set
	 * as base content, and the ad card is added over it later by addContentView.
	 */
	public void ShowPopUpAd(int viewID, final AppAd adWorldApp) {
		final Dialog nagDialog = new Dialog(adWorldApp.m_context);
		nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		nagDialog.setContentView(viewID);
		// The card is 650/768 of the display width, and its height keeps a 600:900 ratio, capped
		// at the display height. Example: width 768 gives 650×975, which fits under a height of
		// 1280. Width 1080 with height 1000 gives 914 wide, and the height is capped from 1371 to
		// 1000.
		int width = m_displayWidth*650/768;
		int height = width * 900 / 600;
		height = Math.min(height, m_displayHeight);
		RelativeLayout adLayout = new RelativeLayout(adWorldApp.m_context);
		adLayout.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(width, height);
		adLayout.setBackgroundResource(adWorldApp.m_appAdIcon);
		// The exit icon uses the same width rule as the grid page. It is pinned to the card's
		// top-right corner with zero margins, and its own click listener only dismisses the
		// dialog.
		int exit_width = GetIconsPageExitWidth();
		ImageService.addImageWithWidthToLayout(R.drawable.exit, exit_width, adLayout, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT, null)
			.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					nagDialog.dismiss();
				}
			});
		// A tap anywhere else on the card logs a "PopUp" event and opens the store page. Unlike
		// the grid, it does not call setAppAdShow, and the dialog stays open.
		adLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_analyticsLogger.logEvent("PopUp", "app", adWorldApp.m_appName);
				m_services.showAppAtMarket(adWorldApp.m_appPackageName);
				
			}
		});

		// The badge is 30% of the display width, and its height follows the drawable's aspect.
		// top_margin = height − badge height puts its bottom edge on the card's bottom edge.
		// Example: card 650×975 with a 120-pixel badge gives left 16 and top 855.
		int width_gp = 30*m_displayWidth/100;
		int height_gp = ImageService.getScalledHeight(adWorldApp.m_context, R.drawable.google_play_badge, width_gp);
		int left_margin = width / 40;
		int top_margin = height - height_gp;
		ImageService.addImageWithWidthToLayout(R.drawable.google_play_badge, width_gp, adLayout, left_margin, top_margin, 0, 0, -1, null);

		// Dimming plus a transparent window background means only the card's own drawable is
		// visible over the dimmed activity.
		nagDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		nagDialog.addContentView(adLayout,relativeLayoutParams);
		ViewService.SafeShow(nagDialog);
		// The fly-in animation starts after the show call, on the card layout only, so the dim
		// appears at once while the card animates in.
		adLayout.startAnimation(AnimationUtils.loadAnimation(adWorldApp.m_context, R.anim.flyin_from_top_with_overshoot));

	}

	public void Load(int viewID, final Context context) {
		// One seed drives both shuffles. Because they act on different lists, the two permutations
		// still differ.
		long seed = System.nanoTime();
		// Collections.sort is stable, so shuffling first leaves entries that compare equal in
		// random relative order. Which equal-ranked apps make it into the first rows×columns slots
		// therefore varies per call.
		Collections.shuffle(m_appAds, new Random(seed));
		Collections.sort(m_appAds);
		for (int i = 0; i < m_appAds.size(); i++) {
			// Dumps the post-sort order for debugging with an empty tag.
			Log.i("","m_appAds["+i+"] = "+m_appAds.get(i).m_appName);
		}
		int width = GetIconsPageWidth();
		int height = GetIconsPageHeight();
		final Dialog nagDialog = new Dialog(context);
		nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Unlike the popup, this page is also closed by a touch outside it, besides the exit icon.
		nagDialog.setCanceledOnTouchOutside(true);
		nagDialog.setContentView(viewID);
		RelativeLayout pageLayout = new RelativeLayout(context);
		pageLayout.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(width, height);
		pageLayout.setBackgroundResource(GetIconsPageBG());
		int title_width = GetIconsPageTitleWidth();
		// Centres the title horizontally. Example: page 722 wide with title 417 gives a left
		// margin of 152.
		int title_left_margin = (width-title_width)/2;
		int title_top_margin = GetIconsPageTitleTopMargin();
		ImageService.addImageWithWidthToLayout(R.drawable.all_apps_pop_up_title, title_width, pageLayout, title_left_margin, title_top_margin, 0, 0, -1, null);

		int exit_width = GetIconsPageExitWidth();
		// The exit icon sits at the top right. Its top and right margins both equal the title's
		// top margin, so it lines up with the title.
		ImageService.addImageWithWidthToLayout(R.drawable.exit, exit_width, pageLayout, 0, title_top_margin, title_top_margin, 0, RelativeLayout.ALIGN_PARENT_RIGHT, null)
			.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					nagDialog.dismiss();
				}
			});
		


		// The icon area starts below the title, using title top margin ×2 plus title height, so
		// the gap above and below the title is equal.
		int top_margin = GetIconsAreaTopMargin(height);

		// This container holds the rows. It spans the full page width and the height left under
		// the title, and rows stack inside it.
		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams params_rl = new RelativeLayout.LayoutParams(width, height-top_margin);
		params_rl.setMargins(0, top_margin, 0, 0);
		pageLayout.addView(rl,params_rl);
		int noAppsPerLine = GetAppIconsPerLine();
		int noLines = GetAppIconsLines();

		int widthRelativePercent = 96;

		int heightRelativePercent = 95;
		// dim is the side of one square cell, taking the smaller of the two limits. One limit is
		// 96% of the width per column, the other 95% of the remaining height per row. Example:
		// page 722×1203 with top_margin 200, 3 columns and 5 rows gives min(693/3=231, 952/5=190)
		// = 190.
		int dim = Math.min(width * widthRelativePercent / 100/ noAppsPerLine, (
				height-top_margin) * heightRelativePercent / 100 / noLines);
		int margin_left = 0;
		int margin_top = 0;
		int gridWidth = width * widthRelativePercent / 100;
		int gridHeight = (height-top_margin) * heightRelativePercent / 100;
		LinearLayout prevLineLayout = null;
		// subList is a view of m_appAds, so shuffling it reorders those slots of m_appAds itself.
		// It throws IndexOutOfBoundsException if the list holds fewer than rows×columns entries.
		// The shuffle keeps the top-ranked set but spreads it over random grid positions.
		List<AppAd> appsToShow = m_appAds.subList(0, noAppsPerLine*noLines);
		Collections.shuffle(appsToShow, new Random(seed));
		
		for (int i = 0; i < noLines; i++) {
			LinearLayout lineLayout = new LinearLayout(context);
			// Ids 100, 101, … let the next row place itself BELOW this one. They only need to be
			// distinct inside rl.
			int lid = i+100;
			lineLayout.setId(lid);

			// Each row is gridHeight/noLines tall and wraps its width to its cells.
			// CENTER_HORIZONTAL added below centres it in rl.
			RelativeLayout.LayoutParams params_lineLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, gridHeight/noLines);
			// Splits the leftover width into perLine+1 equal gaps. Each icon takes one as its left
			// margin and the row's right padding takes the last. Example: gridWidth 693, dim 200, 3
			// icons: (693-600)/4 = 23.
			margin_left = (gridWidth-noAppsPerLine*dim)/(1+noAppsPerLine);
			lineLayout.setPadding(0, 0, margin_left, 0);
			// Centres the icon vertically within its row height of gridHeight/noLines.
			margin_top = (gridHeight/noLines-dim)/2;
			for (int j = 0; j < noAppsPerLine; j++) {
				// Row-major index: row i uses entries i·perLine to i·perLine+perLine−1 of the
				// shuffled sublist.
				final AppAd appAd = appsToShow.get(i*noAppsPerLine+j);
				Integer appIc = appAd.m_appAdIcon;
				RelativeLayout rlAddApp = new RelativeLayout(context);
				LinearLayout.LayoutParams params_rlAddApp = new LinearLayout.LayoutParams(dim, dim);
				params_rlAddApp.setMargins(margin_left, margin_top, 0, margin_top);
				ImageView iv = new ImageView(context);
				iv.setImageResource(appIc);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						m_analyticsLogger.logEvent("AdsPage", "app", appAd.m_appName);
						// Records the package through setAppAdShow before opening the store; the
						// popup path skips this step. The dialog stays open after the tap.
						m_services.setAppAdShow(appAd.m_appPackageName);
						m_services.showAppAtMarket(appAd.m_appPackageName);
					}
				});
				// Insets the image by 4% of dim on each side and centres it in its cell. Example:
				// dim 190 gives a margin of 7 and a 176×176 image.
				int margins = 4*dim/100;
				RelativeLayout.LayoutParams params_iv = new RelativeLayout.LayoutParams(dim-margins*2, dim - margins*2);
				params_iv.addRule(RelativeLayout.CENTER_IN_PARENT);
				rlAddApp.addView(iv,params_iv);
				lineLayout.addView(rlAddApp, params_rlAddApp);
			}
			// The first row has no BELOW rule, so it sits at the top of rl, and each later row
			// chains under the previous one.
			if (prevLineLayout != null) {
				params_lineLayout.addRule(RelativeLayout.BELOW, prevLineLayout.getId());
			}
			params_lineLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl.addView(lineLayout,params_lineLayout);
			prevLineLayout = lineLayout;
		}


		// Set Window Properties
		
		nagDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The page is added at the computed page size over the viewID content, after all rows are
		// built.
		nagDialog.addContentView(pageLayout,relativeLayoutParams);
		ViewService.SafeShow(nagDialog);
		pageLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_center_with_bounce));

	}

	/**
	 * The height argument is not used; the value depends only on the title's top margin and scaled
	 * height.
	 */
	private int GetIconsAreaTopMargin(int height) {
		return GetIconsPageTitleTopMargin()*2+GetIconsPageTitleHeight();
	}

	/**
	 * 1% of the display height, truncated. Example: 1280 gives 12.
	 */
	private int GetIconsPageTitleTopMargin() {
		return m_displayHeight*1/100;
	}

	private int GetIconsPageBG() {
		return m_isPortrait ? R.drawable.all_apps_pop_up_bg : R.drawable.all_apps_pop_up_bg_landscape;
	}

	/**
	 * Uses integer division, so it is true once the long side is at least twice the short side.
	 * Example: 1080×2160 gives 2, true; 1080×2159 gives 1, false.
	 */
	private boolean Is2XScreen() {
		if (m_isPortrait) {
			return !(m_displayHeight/m_displayWidth < 2);
		} else {
			return !(m_displayWidth/m_displayHeight < 2);
		}
	}

	/**
	 * Rows: portrait uses 6 on a 2X screen and 5 otherwise, landscape always uses 3. With the
	 * column counts, portrait grids are 3×6 or 3×5 and landscape grids are 6×3 or 5×3, so 18 or 15
	 * cells.
	 */
	private int GetAppIconsLines() {
		return m_isPortrait ? Is2XScreen() ? 6 : 5 : 3;
	}

	/**
	 * Columns: portrait always uses 3, landscape uses 6 on a 2X screen and 5 otherwise. This
	 * mirrors the row rule so the grid keeps the same cell count.
	 */
	private int GetAppIconsPerLine() {
		return m_isPortrait ? 3 : Is2XScreen() ? 6 : 5;

	}

	/**
	 * Scales from 63 pixels at a 768 reference on the short side: display width in portrait,
	 * display height in landscape. Example: short side 1080 gives 88.
	 */
	private int GetIconsPageExitWidth() {
		if (m_isPortrait) {
			return 63*m_displayWidth/768;
		}
		return 63*m_displayHeight/768;
	}

	/**
	 * Height comes from the title drawable's aspect at the scaled width, so the icon area's top
	 * edge depends on that image.
	 */
	private int GetIconsPageTitleHeight() {
		int width = GetIconsPageTitleWidth();
		return ImageService.getScalledHeight(m_context, R.drawable.all_apps_pop_up_title, width);
	}

	/**
	 * Portrait scales 444 against a 768-wide reference and landscape against a 1280-wide one.
	 * Example: landscape width 1920 gives 666.
	 */
	private int GetIconsPageTitleWidth() {
		if (m_isPortrait) {
			return 444*m_displayWidth/768;
		}
		return 444*m_displayWidth/1280;
	}

	/**
	 * Uses a 768×1280 reference, with the page 722×1203 in portrait and 1203×722 in landscape.
	 * Example: portrait height 1920 gives 1804.
	 */
	private int GetIconsPageHeight() {
		return m_isPortrait ? 1203*m_displayHeight/1280 : 722*m_displayHeight/768;
	}

	/**
	 * Mirror of the height rule. Example: portrait width 1080 gives 722·1080/768 = 1015.
	 */
	private int GetIconsPageWidth() {
		return m_isPortrait ? 722*m_displayWidth/768 : 1203*m_displayWidth/1280;
	}

	public String GetConnectDotsAd() {
		return ILEARN_DOTS_FREE;
	}
	
	public String GetKdgAd() {
		return KDG;
	}

	/**
	 * The constructor calls this and the other Get*Ad methods used there while building m_appAds.
	 * Changing a return value changes which package that grid entry opens.
	 */
	public String GetOwisAd() {
		return OWISS_ADS;
	}

	public String GetPre1Ad() {
		return PRE1;
	}

	
	public String GetPre2Ad() {
		return PRE2;
	}
	
	public String GetPre3Ad() {
		return PRE3;
	}
	
	public String GetUniAd() {
		return KIDSUNI;
	}
	
}
