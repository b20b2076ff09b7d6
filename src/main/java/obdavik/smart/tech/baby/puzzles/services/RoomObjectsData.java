/*
 * Builds, for each position, a piece image and its shadow image from a name prefix through the
 * language service; the arrays stay index-aligned with m_positions.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.util.Pair;

import com.obdavik.tech.general.utils.LanguageService;

import java.util.Arrays;
import java.util.List;

public class RoomObjectsData {
	public Integer m_bg;
	public Integer[] m_images;
	public Integer[] m_shadows;
	public Integer[] m_fixedPositions;
	public List<Pair<Integer, Integer>> m_positions;
	public Integer[] m_sounds;
	

public 	RoomObjectsData(Integer bg, String image_prefix,List <Pair<Integer,Integer>> positions,  Integer[] sounds,  LanguageService languageService)
{
	m_bg=bg;
	m_positions=positions;
	m_sounds=sounds;
	m_fixedPositions = null;
	m_images = new Integer[m_positions.size()];
	m_shadows = new Integer[m_positions.size()];
	for (int i = 0;i<m_images.length;i++) {
		// Odd numbers are pieces and even numbers are shadows, e.g. position 0 uses 1 and 2 and
		// position 2 uses 5 and 6.
		int imageNumber = i*2+1;
		String imageName = image_prefix + Integer.toString(imageNumber);
		Integer image = languageService.image(imageName);
		m_images[i] = image;
		int shadowNumber = 2*(i+1);
		imageName = image_prefix + Integer.toString(shadowNumber);
		image = languageService.image(imageName);
		m_shadows[i] = image;
	}
			
}

/**
 * Stores a copy of the 1-based position numbers that RoomArrangement shows as already placed.
 */
public void SetFixed(Integer[] fixedPositions) {
	m_fixedPositions = Arrays.copyOf(fixedPositions,fixedPositions.length) ;				
}
}
