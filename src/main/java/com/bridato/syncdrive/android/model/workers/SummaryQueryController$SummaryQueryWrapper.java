/*
 * Runs one summary search for a list query and turns the result into a container for the requested
 * item window. fetchSummary maps the query to search parameters and calls the search manager. It
 * converts each summary result into a timeline item or a song group item, caches the full page
 * when the controller allows it, and then slices that page down to the query's start and end
 * items. It reads all its collaborators from the owning controller.
 */
package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.SummaryResult;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SummaryResultHolder;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.minonia.auth.AuthModelException;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

	class SummaryQueryController$SummaryQueryWrapper {

		/**
		 * Owning controller. It supplies the mapper, search provider, item factory, cache manager
		 * and page arithmetic used below.
		 */
		final SummaryQueryController controller;

		SummaryQueryController$SummaryQueryWrapper(SummaryQueryController controller) {
			this.controller = controller;
		}

		/**
		 * Queries the summary for the list query dto given as first parameter.
		 */
		protected final DescriptionContainer<DescriptionItem> fetchSummary(Object... params)
				throws ModelException, AuthModelException {

			// The returned container holds only the requested slice, while descContainer below
			// holds the whole fetched page.
			DescriptionContainer<DescriptionItem> container = new DescriptionContainer<DescriptionItem>();
			final List<DescriptionItem> list = Collections.synchronizedList(new ArrayList<DescriptionItem>());

			// The first argument must be a ListQueryDto. A missing argument or one of another type
			// fails here with an exception, not with an error container.
			final ListQueryDto listDto = (ListQueryDto) params[0];
			SearchQueryParameters queryParams = controller.queryMapper.toSearchQueryParameters(listDto);

			final DescriptionContainer<DescriptionItem> descContainer = new DescriptionContainer<DescriptionItem>();

			// ModelException or AuthModelException from the search is not caught here, so it
			// reaches the caller.
			SummaryResultHolder summaryResultHolder = controller.searchProvider.get().searchSummary(null, queryParams);

			final List<DescriptionItem> result = new ArrayList<>();
			final List<SummaryResult> summaryResults = summaryResultHolder.getResults();

			// A range in the parameters marks a media timeline query. The query string is compared
			// exactly, so any other string, even with different spacing, leaves timelineType null
			// and the timeline items are built with a null type.
			boolean isMediaContentQuery =  queryParams.getRange() != null;
			TimeLineDescriptionItem.TimelineType timelineType = null;

			String searchQuery = queryParams.getQuery();
			if (isMediaContentQuery) {
				if ("contentType:image/*".equals(searchQuery)) {
					timelineType = TimeLineDescriptionItem.TimelineType.PHOTOS;
				} else if ("(contentType:image/* OR contentType:video/*)".equals(searchQuery)) {
					timelineType = TimeLineDescriptionItem.TimelineType.MIX;
				} else if ("contentType:video/*".equals(searchQuery)) {
					timelineType = TimeLineDescriptionItem.TimelineType.VIDEOS;
				}
			}

			result.addAll(convertResults(summaryResults, isMediaContentQuery, timelineType, listDto));
			descContainer.setResultList(result);

			descContainer.setTotalCount(summaryResultHolder.getTotalCount());
			Object[] logArgs = new Object[] { queryParams.getStart(), descContainer.getTotalCount(),
					descContainer.getResultList() != null ? descContainer.getResultList().size() : 0 };
			// The cache stores the full page under the search parameters. At this point only the
			// result list and total count are set on it, because start and end items are set
			// afterwards.
			if (controller.shouldUseCache(listDto)) {
				controller.listCacheManager.putDescriptionContainer(queryParams, descContainer);
			}

			descContainer.setStartItem(listDto.getStartItem());
			descContainer.setEndItem(listDto.getEndItem());

			list.addAll(descContainer.getResultList());

			container.setTotalCount(descContainer.getTotalCount());

			// Slice bounds are relative to the page start: startList is zero based, and endList is
			// exclusive and capped at the fetched size. For example, if calculatePageStart gives
			// 20 for startItem 21 and endItem 30, and seven items came back, startList is 0,
			// tempEndList is 10 and endList is 7, so items 0 to 6 are kept.
			int startList = listDto.getStartItem() - controller.calculatePageStart(listDto.getStartItem(), listDto) - 1;
			int tempEndList = listDto.getEndItem() - controller.calculatePageStart(listDto.getStartItem(), listDto);
			int endList = (tempEndList < list.size()) ? tempEndList : list.size();
			if (endList > startList) {
				// subList returns a view backed by the synchronized list, not a copy.
				container.setResultList(list.subList(startList, endList));
			} else {
				container.setResultList(new ArrayList<DescriptionItem>());
			}

			container.setStartItem(listDto.getStartItem());
			container.setEndItem(listDto.getEndItem());

			container.setFinalContainer(true);
			container.setFirstContainer(false);
			// An empty window also zeroes the total count, so callers see no items rather than the
			// page's count.
			if (endList <= startList) {
				container.setTotalCount(0);
			}
			// The uid is the query dto's hashCode.
			container.setUid(listDto.hashCode());
			return container;
		}

		/**
		 * Builds one item per summary result, in order, and a null list gives an empty list. When
		 * isApplicableType is set it builds timeline items; otherwise it builds song group items
		 * against the query dto.
		 */
		private List<DescriptionItem> convertResults(List<SummaryResult> list, boolean isApplicableType, TimeLineDescriptionItem.TimelineType timelineType, QueryDto queryDto) {
			List<DescriptionItem> result = new ArrayList<>();
			if (list != null) {
				for (SummaryResult o : list) {
					if (isApplicableType) {
						result.add(controller.remoteDescriptionFactory.createTimelineItem(o, timelineType));
					} else {
						result.add(controller.remoteDescriptionFactory.createSongGroupItem(o, queryDto));
					}
				}
			}
			return result;
		}

	}
